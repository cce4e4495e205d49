/*
 * Wraps the shared navigation manager so one route session can be guided for real or in simulation
 * on a given map. The constructor binds the map, then registers listeners that the manager holds
 * only through weak references; keeping them in fields keeps them reachable. start sets the
 * navigating flag, and doStart configures guidance and posts the actual start to the task
 * scheduler; if that start fails, everything is stopped and stop listeners are told. Manager
 * callbacks become events on the audio, reroute, running and stop dispatchers, or update cached
 * speed and camera values. Most public methods lock the controller, so callbacks and callers see
 * one consistent currentRoute and navigating flag.
 */
package com.nokia.maps.nlp;

import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.LaneInformation;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.nokia.maps.EventDispatcher;
import com.nokia.maps.Log2;
import com.nokia.maps.NavigationManagerImpl;
import com.nokia.maps.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.List;

public class NavigationController {
    public NavigationManager navManager;
    public NavigationHost host;
    public Map map;

    /**
     * Session being guided. When it is null, start, doStart, startNavigation and startSimulation
     * return early. stopIfNavigating clears it.
     */
    public NlpRouteSession currentRoute;
    /**
     * Set by start before the posted start runs, so it reports a request to navigate, not the
     * manager's state; isNavigationRunning asks the manager instead.
     */
    public boolean navigating;
    /**
     * Read by the posted start to choose simulate over real navigation; change it through
     * setSimulation so a running session restarts in the new mode.
     */
    public volatile boolean simulating;
    /**
     * Set by setSimulation so that the onEnded caused by its own stop is absorbed once instead of
     * tearing the session down.
     */
    private boolean restarting;

    /**
     * Camera view captured by updateMapCenter when following is turned off; while savedZoom is 0,
     * centerMapRunnable skips the fly-back.
     */
    public double savedZoom;
    public float savedOrientation;
    public float savedTilt;
    /**
     * Last speed from position updates; readings of 10000 or more are dropped and the previous
     * value is kept.
     */
    public double currentSpeed;

    public final EventDispatcher audioListeners;
    public final EventDispatcher rerouteListeners;
    public final EventDispatcher runningListeners;
    public final EventDispatcher stopListeners;
    /**
     * Returns the map to follow mode. If a view was saved, it flies the camera to the current
     * location with that zoom, orientation and tilt, then switches to road-view updates after the
     * fly time. Otherwise it switches with a delay of 0. updateMapCenter removes any pending copy
     * before posting it.
     */
    public final Runnable centerMapRunnable = new Runnable() {
        @Override
        public void run() {
            if (!navigating) return;
            // A location fix is needed because the fly-back centers on it; without one nothing
            // happens, not even the switch to road view.
            if (host.getCurrentLocation() == null)   return;

            int timeMs = 0;

            // Fly back to the saved view before handing the map back to road view
            if (savedZoom != 0) {
                timeMs = Settings.s_mapCenterFlyTimeMs;
                map.setCenter(host.getCurrentLocation().getCoordinate(), Map.Animation.BOW, savedZoom, savedOrientation, savedTilt);
            }

            // Road view is applied only after the fly time, so the map-update mode changes once
            // the BOW animation has had its time.
            TaskScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navManager.setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
                }
            }, timeMs);
        }
    };

    // Replaces the spoken text in place with its corrected form
    public EventDispatcher.Listener ttsCorrectionListener = new EventDispatcher.Listener() {
        @Override
        public boolean onEvent(Object sender, Object data) {
            // The event data is a mutable StringBuilder. Its whole content is replaced in place,
            // so the dispatcher sees the corrected text in the same object; for example, a builder
            // holding T ends up holding applyTtsReplacements(T).
            StringBuilder str = (StringBuilder) data;
            String text = str.toString();
            str.delete(0, text.length());
            str.append(NlpUtils.applyTtsReplacements(text));

            return true;
        }
    };

    public final NavigationManager.AudioFeedbackListener audioFeedbackListener = new NavigationManager.AudioFeedbackListener() {

        @Override
        public void onAudioStart() {
            // Sends true when a prompt starts and false when it ends, with the controller as
            // sender.
            audioListeners.dispatch((Object) NavigationController.this, true);
        }

        @Override
        public void onAudioEnd() {
            audioListeners.dispatch((Object) NavigationController.this, false);
        }
    };

    public final NavigationManager.GpsSignalListener gpsSignalListener = new NavigationManager.GpsSignalListener() {

        @Override
        public void onGpsLost() {
        }

        @Override
        public void onGpsRestored() {
        }
    };

    public final NavigationManager.NewInstructionEventListener newInstructionListener = new NavigationManager.NewInstructionEventListener() {

        @Override
        public void onNewInstructionEvent() {
        }
    };

    public final NavigationManager.LaneInformationListener laneInformationListener = new NavigationManager.LaneInformationListener() {

        @Override
        public void onLaneInformation(List<LaneInformation> lanes, RoadElement roadElement) {
        }
    };

    public final NavigationManager.ManeuverEventListener maneuverListener = new NavigationManager.ManeuverEventListener() {

        @Override
        public void onManeuverEvent() {
            // Only logs the next maneuver's turn and action; no controller state changes.
            final Maneuver nextManeuver = navManager.getNextManeuver();

            if(nextManeuver != null) {
                final Maneuver.Action action = nextManeuver.getAction();
                final Maneuver.Turn turn = nextManeuver.getTurn();

                Log2.debug("here_nlp", "Turn:" + turn.name() + " Action:" + action.name());
            }
        }
    };

    public final NavigationManager.NavigationManagerEventListener navigationModeListener = new NavigationManager.NavigationManagerEventListener() {
        @Override
        public void onRunningStateChanged() {
            // Locks the controller so the state check and dispatch don't interleave with start or
            // stop calls.
            synchronized (NavigationController.this) {
                Log2.info("here_nlp", "*** Navigation STATE changed to :" + navManager.getRunningState().toString());

                // Only the change into RUNNING reaches running listeners; other states are just
                // logged.
                if (navManager.getRunningState() == NavigationManager.NavigationState.RUNNING)
                    runningListeners.dispatch((Object) NavigationController.this, null);
            }
        }

        @Override
        public void onEnded(NavigationManager.NavigationMode navigationMode) {
            synchronized (NavigationController.this) {
                if (currentRoute != null)
                    Log2.info("here_nlp", "*** Navigation stopped. Destination :" + currentRoute.getDestinationName());

                // An end caused by setSimulation's stop only clears the flag, keeping navigating
                // and currentRoute for the following start. Any other end fires stop listeners and
                // clears the session.
                if (restarting) restarting = false;
                else stopIfNavigating();
            }
        }

        @Override
        public void onStopoverReached(int index) {
            // Each stopover removes the session's waypoint 0, so the list shrinks as stopovers are
            // passed; index is only used in log text. For example, with stopovers A then B,
            // reaching A removes A and B becomes waypoint 0.
            if (NlpUtils.isValidQuery(currentRoute))  {
                final Waypoint w = currentRoute.getWaypoint(0);
                if (!currentRoute.removeWaypoint(w))
                    Log2.error("here_nlp", "Failed to remove stopover "+ index+ ": "+w.getTitle());
                else
                    Log2.debug("here_nlp", "Reached stopover "+ index+ ": "+w.getTitle());
            }
        }
    };

    public final NavigationManager.PositionListener positionListener = new NavigationManager.PositionListener() {

        @Override
        public void onPositionUpdated(GeoPosition geoPosition) {
            final double val = geoPosition.getSpeed();
            if (val < 10000) currentSpeed = val;
        }
    };

    public final NavigationManager.RerouteListener rerouteListener = new NavigationManager.RerouteListener() {
        @Override
        public void onRerouteBegin() {
        }

        @Override
        public void onRerouteEnd(RouteResult routeResult) {
            // Gives reroute listeners the guided session and the new route together, only while a
            // session exists.
            if (currentRoute != null)
                rerouteListeners.dispatchWithData((Object)NavigationController.this, NavigationController.this.currentRoute, routeResult.getRoute());
        }

        @Override
        public void onRerouteFailed() {
        }
    };

    /**
     * Each manager listener is passed inside a WeakReference, so the fields above are what keep
     * them alive. The TTS text hook is added to voice guidance only when that setting is on.
     */
    private void registerListeners() {
        navManager.addNavigationManagerEventListener(new WeakReference<NavigationManager.NavigationManagerEventListener>(navigationModeListener));
        navManager.addPositionListener(new WeakReference<NavigationManager.PositionListener>(positionListener));
        navManager.addLaneInformationListener(new WeakReference(laneInformationListener));
        navManager.addManeuverEventListener(new WeakReference(maneuverListener));
        navManager.addNewInstructionEventListener(new WeakReference(newInstructionListener));
        navManager.addGpsSignalListener(new WeakReference(gpsSignalListener));
        navManager.addRerouteListener(new WeakReference(rerouteListener));
        navManager.addAudioFeedbackListener(new WeakReference<NavigationManager.AudioFeedbackListener>(audioFeedbackListener));

        if (Settings.s_useTtsCorrection)
            NavigationManagerImpl.getInstance().getVoiceGuidance().textListeners.addListener(ttsCorrectionListener);
    }

    /**
     * Starts with no route and all flags cleared. setMap runs before registerListeners; its pause
     * and resume do nothing here because no route is set yet.
     */
    public NavigationController(NavigationHost host, Map map) {
        navManager = null;
        currentRoute = null;
        navigating = false;
        simulating = false;
        savedZoom = 0;
        savedOrientation = 0;
        savedTilt = 0;
        currentSpeed = 0;
        rerouteListeners = new EventDispatcher();
        runningListeners = new EventDispatcher();
        stopListeners = new EventDispatcher();
        audioListeners = new EventDispatcher();

        this.host = host;
        navManager = NavigationManager.getInstance();
        setMap(map);
        registerListeners();
    }

    /**
     * Fires stop listeners only while navigating, then clears the flag and session, so a second
     * call or a repeated end event fires nothing.
     */
    private void stopIfNavigating() {
        if (navigating) {
            stopListeners.dispatch((Object) this, null);
            navigating = false;
            currentRoute = null;
        }
    }

    private synchronized boolean startNavigation() {
        Log2.info("here_nlp", "Navigator - startNavigation");

        if (currentRoute == null) return false;
        final NavigationManager.Error res = navManager.startNavigation(currentRoute.getCurrentRoute());
        Log2.debug("here_nlp", "Started REAL NAVIGATION mode error:" + res.toString());

        // Any error other than NONE counts as a failure. OPERATION_NOT_ALLOWED also shows an
        // access denied message.
        if (res != NavigationManager.Error.NONE) {
            if (res ==  NavigationManager.Error.OPERATION_NOT_ALLOWED)
                host.getMessenger().showMessage(Strings.s_errorAccessDenied);
            return false;
        }

        return true;
    }

    private synchronized boolean startSimulation() {
        if (currentRoute == null) return false;

        // Walk speed applies to every transport mode except CAR, which uses drive speed.
        RouteOptions ro = currentRoute.getCurrentRoute().getRoutePlan().getRouteOptions();
        final int speed  = (ro.getTransportMode() != RouteOptions.TransportMode.CAR)
                ? Settings.s_defaultWalkSpeedMpS : Settings.s_defaultDriveSpeedMpS;
        // Returns true whenever a route is set; the simulate result only goes to the log.
        final NavigationManager.Error simError = navManager.simulate(currentRoute.getCurrentRoute(), speed);
        Log2.debug("here_nlp", "Start SIMULATION mode error:"+simError.toString());
        return true;
    }

    public synchronized void resumeNavigation() {
        if (isNavigationRunning())
            navManager.resume();
    }

    /**
     * Acts only when start was requested, cutting any prompt before stopping the manager. It
     * leaves navigating set; onEnded or stopIfNavigating clear it.
     */
    public synchronized boolean stopNavigation() {
        Log2.info("here_nlp", "Navigator - stop");

        if (isStarted()) {
            Log2.info("here_nlp", "*** NAV Stop - sdk was navigating");
            navManager.getAudioPlayer().stop();
            navManager.stop();
            return true;
        }

        Log2.info("here_nlp",
                "*** NAV Stop: SDK do nothing; Either the app was navigating OR navigation was not in progress");
        return false;
    }

    public synchronized boolean setSpeedWarning(boolean active) {
        return navManager.setSpeedWarningEnabled(active);
    }

    public void muteAudio() {
        // Unlocked; stops the current prompt only while isNavigationRunning holds, which requires
        // NAVIGATION mode.
        if (isNavigationRunning()) {
            navManager.getAudioPlayer().stop();
        }
    }

    public synchronized void start() {
        Log2.info("here_nlp","Navigator - start");

        if (currentRoute == null) {
            Log2.error("here_nlp","Cannot start navigation without router");
            return;
        }

        // Set before the posted start runs; if that start fails, stopIfNavigating clears it again.
        navigating = true;

        doStart();
    }

    /**
     * Tilt, natural guidance cues and traffic avoidance are applied at once; the manager start is
     * posted and runs later on the scheduler. doStart does not touch navigating.
     */
    public synchronized void doStart() {
        Log2.info("here_nlp", "Navigator - doStart");

        if(currentRoute == null)
            return;

        map.setTilt((float) Settings.s_defaultMapTilt);

        EnumSet<NavigationManager.NaturalGuidanceMode> guidanceModes = EnumSet.of(
                NavigationManager.NaturalGuidanceMode.JUNCTION,NavigationManager.NaturalGuidanceMode.TRAFFIC_LIGHT,NavigationManager.NaturalGuidanceMode.STOP_SIGN);
        navManager.setNaturalGuidanceMode(guidanceModes);
        navManager.setTrafficAvoidanceMode(Settings.s_trafficAvoidanceMode);

        navManager.getAudioPlayer().setVolume(-1);
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                // The posted task runs outside the caller's lock, so it locks the controller
                // again.
                synchronized (NavigationController.this) {
                    boolean res;
                    Log2.info("here_nlp", "Navigator - UIDispatcher.postEvent startNavigation");

                    res = simulating ? startSimulation() : startNavigation();

                    // On failure the manager is stopped and, if navigating, stop listeners fire
                    // and the session is cleared.
                    if(!res) {
                        stopNavigation();
                        stopIfNavigating();
                    }
                }
            }
        });
    }

    public synchronized double getAverageSpeed() {
        return navManager.getAverageSpeed();
    }

    public synchronized int getDestinationDistance() {
        // The cast drops any fractional part; getElapsedDistance does the same.
        return (int) navManager.getDestinationDistance();
    }

    public synchronized int getElapsedDistance() {
        return (int) navManager.getElapsedDistance();
    }

    public synchronized Waypoint getNextManeuverWaypoint() {
        if (isNavigationRunning() && navManager.getNextManeuver() != null) {
            // Returns null unless real navigation runs and a next maneuver exists; otherwise it
            // pairs that maneuver with its remaining distance.
            return new Waypoint(navManager.getNextManeuver(), navManager.getNextManeuverDistance());
        }

        return null;
    }

    public synchronized boolean isStarted() {
        return navigating;
    }

    /**
     * Any state but IDLE counts, so a paused session still qualifies, which lets resumeNavigation
     * resume it. Mode must be NAVIGATION and a route must be set.
     */
    public synchronized boolean isNavigationRunning() {
        return currentRoute != null
                && navManager.getRunningState() != NavigationManager.NavigationState.IDLE
                && navManager.getNavigationMode() == NavigationManager.NavigationMode.NAVIGATION;
    }

    public synchronized void pauseNavigation() {
        if (isNavigationRunning())
            navManager.pause();
    }

    public synchronized void repeatVoiceCommand() {
        if (isNavigationRunning())
            navManager.repeatVoiceCommand();
    }

    public synchronized void setRoute(NlpRouteSession value) {
        // Only swaps the reference; it neither starts nor stops guidance.
        currentRoute = value;
    }

    public synchronized void zoomOut(float zoom) {
        // Road view's own zoom step wins. The zoom argument is used only when there is no road
        // view, animating the map linearly to that level; zoomIn works the same way.
        final NavigationManager.RoadView roadView = navManager.getRoadView();

        if(roadView != null) {
            roadView.zoomOut();
        }
        else {
            map.setZoomLevel(zoom, Map.Animation.LINEAR);
        }
    }

    public synchronized NlpRouteSession getRoute() {
        return currentRoute;
    }

    public synchronized NavigationController setSimulation(boolean value) {
        // Restart a running navigation when switching between real and simulated mode
        if (navigating && simulating != value) {
            simulating = value;
            restarting = true;
            stopNavigation();
            start();
        }
        else simulating = value;

        return this;
    }

    public synchronized void startWithRoute(NlpRouteSession router) {
        // Same as setRoute then start, under one lock.
        setRoute(router);
        start();
    }

    public synchronized void zoomIn(final float zoom) {
        final NavigationManager.RoadView roadView = navManager.getRoadView();

        if(roadView != null) {
            roadView.zoomIn();
        }
        else {
            map.setZoomLevel(zoom, Map.Animation.LINEAR);
        }
    }

    public synchronized NavigationController setMap(Map value) {
        map = value;

        // Guidance is paused around the map swap and resumed after it; both do nothing unless real
        // navigation runs.
        pauseNavigation();
        navManager.setMap(map);
        resumeNavigation();

        return this;
    }

    public void setTtsSpeechRate(float speechRate){
        navManager.getAudioPlayer().setTtsSpeechRate(speechRate);
    }

    /**
     * With follow true, centerMapRunnable is scheduled after flyTimeMs. With follow false, the
     * camera is saved and the manager stops moving the map. Any pending recenter is removed first,
     * so only the latest request applies. Ignored unless navigating.
     */
    public synchronized void updateMapCenter(boolean follow, int flyTimeMs) {
        if (!navigating) return;

        TaskScheduler.remove(centerMapRunnable);

        if (follow)     TaskScheduler.postDelayed(centerMapRunnable, flyTimeMs);
        else {
            savedZoom = map.getZoomLevel();
            savedOrientation = map.getOrientation();
            savedTilt = map.getTilt();
            navManager.setMapUpdateMode(NavigationManager.MapUpdateMode.NONE);
        }
    }

    public synchronized int getTtaDuration(int routeIndex, Route.TrafficPenaltyMode trafficPenaltyMode) {
        // Returns -1 for an invalid session or a missing TTA. The index 268435455 reads the
        // manager's TTA with the flag true; any other index reads the session's current route at
        // that index.
        if (!NlpUtils.isValidQuery(currentRoute)) return -1;

        if (routeIndex == 268435455) {
            RouteTta tta = navManager.getTta(trafficPenaltyMode, true);
            if(tta == null) return -1;
            return tta.getDuration();
        }
        else {
            RouteTta tta = currentRoute.getCurrentRoute().getTta(trafficPenaltyMode, routeIndex);
            if(tta == null) return -1;
            return tta.getDuration();
        }
    }
}
