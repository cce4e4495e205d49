/* Stand-in for the map SDK's NavigationManager: turn-by-turn guidance along a Route, written from
   the app's callers. There is no sensor, so guidance is a simulation: while RUNNING a timer moves
   the position along the route geometry once a second at the route's average speed (its length
   over its travel time), and step(metres) moves it at once. Each move is published through
   PositioningManager.setPosition. Positions that come from elsewhere (PositioningManager fixes
   not made by this class) are matched to the route: on the route they set the progress, more than
   50 m off it they start a reroute from there to the waypoints still ahead. The app's listeners
   hear the running state, each new instruction (with its spoken text handed to the audio player's
   delegate when a voice skin is set), reroutes and the arrival (onEnded). Listeners are held
   weakly and called on the main thread. */
package com.here.android.mpa.guidance;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

public class NavigationManager {

    private static final long TICK_MILLIS = 1000;
    /** Further than this from the route, a position starts a reroute. */
    private static final double OFF_ROUTE_METRES = 50;
    /** Closer than this to the destination counts as arrived. */
    private static final double ARRIVAL_METRES = 5;
    private static final float ACCURACY_METRES = 5f;

    private static NavigationManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AudioPlayer audioPlayer = new AudioPlayer();
    private final VoiceGuidanceOptions voiceGuidanceOptions = new VoiceGuidanceOptions();
    private final List<WeakReference<NavigationManagerEventListener>> eventListeners = new ArrayList<>();
    private final List<WeakReference<NewInstructionEventListener>> instructionListeners = new ArrayList<>();
    private final List<WeakReference<RerouteListener>> rerouteListeners = new ArrayList<>();
    private final List<WeakReference<TrafficRerouteListener>> trafficRerouteListeners = new ArrayList<>();

    private NavigationState runningState = NavigationState.IDLE;
    private NavigationMode navigationMode = NavigationMode.NONE;
    private MapUpdateMode mapUpdateMode = MapUpdateMode.NONE;
    private EnumSet<NaturalGuidanceMode> naturalGuidanceMode = EnumSet.noneOf(NaturalGuidanceMode.class);
    private UnitSystem distanceUnit = UnitSystem.METRIC;
    private Map map;

    /** The route being followed and where along it the position is. */
    private Route route;
    private List<GeoCoordinate> geometry;
    private double[] vertexDistance;   // metres from the start to each geometry point
    private List<Maneuver> maneuvers;
    private double[] maneuverDistance; // metres from the start to each maneuver
    private double speed;              // metres per second
    private double travelled;
    private int nextManeuver;
    private boolean rerouting;
    private GeoPosition lastPublished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (runningState != NavigationState.RUNNING || rerouting) return;
            advance(speed * TICK_MILLIS / 1000.0);
            if (runningState == NavigationState.RUNNING) handler.postDelayed(this, TICK_MILLIS);
        }
    };

    /** Held strongly here, since PositioningManager keeps only a weak reference. */
    private final PositioningManager.OnPositionChangedListener positionListener =
            new PositioningManager.OnPositionChangedListener() {
                @Override
                public void onPositionUpdated(PositioningManager.LocationMethod method, GeoPosition position, boolean isMapMatched) {
                    if (position != lastPublished) matchPosition(position);
                }

                @Override
                public void onPositionFixChanged(PositioningManager.LocationMethod method, PositioningManager.LocationStatus status) {
                }
            };

    private NavigationManager() {
    }

    public static synchronized NavigationManager getInstance() {
        if (instance == null) {
            instance = new NavigationManager();
        }
        return instance;
    }

    // ---- guidance control ----

    /** Starts guidance along route from its start; a session already running is replaced. */
    public Error startNavigation(Route route) {
        if (route == null || route.getManeuvers().size() < 2) return Error.INVALID_PARAMETERS;
        handler.removeCallbacks(tick);
        load(route);
        runningState = NavigationState.RUNNING;
        navigationMode = NavigationMode.NAVIGATION;
        rerouting = false;
        PositioningManager.getInstance().addListener(
                new WeakReference<PositioningManager.OnPositionChangedListener>(positionListener));
        final Route started = route;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (runningState == NavigationState.IDLE || NavigationManager.this.route != started) return;
                for (NavigationManagerEventListener l : live(eventListeners)) l.onNavigationModeChanged();
                for (NavigationManagerEventListener l : live(eventListeners)) l.onRunningStateChanged();
                publishPosition();
                announce();
            }
        });
        handler.postDelayed(tick, TICK_MILLIS);
        return Error.NONE;
    }

    /** Holds the simulated position where it is until resume. */
    public void pause() {
        if (runningState != NavigationState.RUNNING) return;
        runningState = NavigationState.PAUSED;
        handler.removeCallbacks(tick);
        postStateChanged();
    }

    public Error resume() {
        if (runningState != NavigationState.PAUSED) return Error.INVALID_OPERATION;
        runningState = NavigationState.RUNNING;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MILLIS);
        postStateChanged();
        return Error.NONE;
    }

    /** Ends guidance without arriving: listeners hear the state change, not onEnded. */
    public void stop() {
        if (runningState == NavigationState.IDLE) return;
        finish();
        postStateChanged();
    }

    /**
     * Moves the simulated position metres further along the route at once, as the timer does once
     * a second. Does nothing unless RUNNING.
     */
    public void step(double metres) {
        if (runningState != NavigationState.RUNNING || rerouting || metres <= 0) return;
        advance(metres);
    }

    public NavigationState getRunningState() {
        return runningState;
    }

    // ---- where guidance is ----

    /** The maneuver ahead, or null when not navigating. */
    public Maneuver getNextManeuver() {
        if (runningState == NavigationState.IDLE || maneuvers == null) return null;
        return maneuvers.get(nextManeuver);
    }

    /** The maneuver after the next one, or null. */
    public Maneuver getAfterNextManeuver() {
        if (runningState == NavigationState.IDLE || maneuvers == null || nextManeuver + 1 >= maneuvers.size()) return null;
        return maneuvers.get(nextManeuver + 1);
    }

    /** Metres to the next maneuver; Integer.MAX_VALUE when not navigating. */
    public long getNextManeuverDistance() {
        if (runningState == NavigationState.IDLE || maneuvers == null) return Integer.MAX_VALUE;
        return Math.round(Math.max(0, maneuverDistance[nextManeuver] - travelled));
    }

    /** Metres to the destination; Integer.MAX_VALUE when not navigating. */
    public long getDestinationDistance() {
        if (runningState == NavigationState.IDLE || maneuvers == null) return Integer.MAX_VALUE;
        return Math.round(Math.max(0, total() - travelled));
    }

    /**
     * When the destination (wholeRoute) or the next stopover or destination is reached at the
     * route's average speed. Now when not navigating. No traffic is modelled.
     */
    public Date getEta(boolean wholeRoute, Route.TrafficPenaltyMode mode) {
        long now = System.currentTimeMillis();
        if (runningState == NavigationState.IDLE || maneuvers == null || speed <= 0) return new Date(now);
        double target = total();
        if (!wholeRoute) {
            for (int i = nextManeuver; i < maneuvers.size(); i++) {
                if (maneuvers.get(i).getAction() == Maneuver.Action.STOPOVER) {
                    target = maneuverDistance[i];
                    break;
                }
            }
        }
        return new Date(now + Math.round(Math.max(0, target - travelled) / speed * 1000));
    }

    // ---- settings ----

    public Error setMap(Map map) {
        this.map = map;
        return Error.NONE;
    }

    public void setMapUpdateMode(MapUpdateMode mode) {
        if (mode == null || mode == mapUpdateMode) return;
        mapUpdateMode = mode;
        if (mode == MapUpdateMode.ROADVIEW && runningState != NavigationState.IDLE) followOnMap(position());
        final MapUpdateMode changed = mode;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (NavigationManagerEventListener l : live(eventListeners)) l.onMapUpdateModeChanged(changed);
            }
        });
    }

    public Error setNaturalGuidanceMode(EnumSet<NaturalGuidanceMode> modes) {
        if (modes == null) return Error.INVALID_PARAMETERS;
        // The modes are stored but nothing reads them, so spoken instructions never mention
        // traffic lights, stop signs or junctions as the SDK's natural guidance does.
        naturalGuidanceMode = EnumSet.copyOf(modes);
        return Error.NONE;
    }

    public Error setDistanceUnit(UnitSystem unit) {
        if (unit == null) return Error.INVALID_PARAMETERS;
        distanceUnit = unit;
        return Error.NONE;
    }

    public UnitSystem getDistanceUnit() {
        return distanceUnit;
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public VoiceGuidanceOptions getVoiceGuidanceOptions() {
        return voiceGuidanceOptions;
    }

    public void setVoiceSkin(VoiceSkin skin) {
        voiceGuidanceOptions.setVoiceSkin(skin);
    }

    // ---- listeners ----

    public void addNavigationManagerEventListener(WeakReference<NavigationManagerEventListener> listener) {
        add(eventListeners, listener);
    }

    public void removeNavigationManagerEventListener(NavigationManagerEventListener listener) {
        remove(eventListeners, listener);
    }

    public void addNewInstructionEventListener(WeakReference<NewInstructionEventListener> listener) {
        add(instructionListeners, listener);
    }

    public void removeNewInstructionEventListener(NewInstructionEventListener listener) {
        remove(instructionListeners, listener);
    }

    public void addRerouteListener(WeakReference<RerouteListener> listener) {
        add(rerouteListeners, listener);
    }

    public void removeRerouteListener(RerouteListener listener) {
        remove(rerouteListeners, listener);
    }

    public void addTrafficRerouteListener(WeakReference<TrafficRerouteListener> listener) {
        add(trafficRerouteListeners, listener);
    }

    public void removeTrafficRerouteListener(TrafficRerouteListener listener) {
        remove(trafficRerouteListeners, listener);
    }

    private static <T> void add(List<WeakReference<T>> list, WeakReference<T> listener) {
        if (listener == null || listener.get() == null) return;
        remove(list, listener.get());
        list.add(listener);
    }

    private static <T> void remove(List<WeakReference<T>> list, T listener) {
        Iterator<WeakReference<T>> it = list.iterator();
        while (it.hasNext()) {
            T l = it.next().get();
            if (l == null || l == listener) it.remove();
        }
    }

    /** The listeners still alive, as a copy that callbacks may change the registrations under. */
    private static <T> List<T> live(List<WeakReference<T>> list) {
        List<T> result = new ArrayList<>();
        Iterator<WeakReference<T>> it = list.iterator();
        while (it.hasNext()) {
            T l = it.next().get();
            if (l == null) it.remove();
            else result.add(l);
        }
        return result;
    }

    // ---- simulation ----

    private void load(Route newRoute) {
        route = newRoute;
        geometry = newRoute.getRouteGeometry();
        vertexDistance = new double[geometry.size()];
        for (int i = 1; i < geometry.size(); i++) {
            vertexDistance[i] = vertexDistance[i - 1] + geometry.get(i - 1).distanceTo(geometry.get(i));
        }
        maneuvers = newRoute.getManeuvers();
        maneuverDistance = new double[maneuvers.size()];
        int vertex = 0;
        for (int i = 0; i < maneuvers.size(); i++) {
            vertex = nearestVertex(maneuvers.get(i).getCoordinate(), vertex);
            maneuverDistance[i] = vertexDistance[vertex];
        }
        int seconds = newRoute.getTta(Route.TrafficPenaltyMode.OPTIMAL, Integer.MAX_VALUE).getDuration();
        speed = seconds > 0 ? newRoute.getLength() / (double) seconds : 1.0;
        travelled = 0;
        nextManeuver = maneuvers.size() > 1 ? 1 : 0;
    }

    /** The geometry point nearest to c, searching from index from on (maneuvers come in order). */
    private int nearestVertex(GeoCoordinate c, int from) {
        int best = from;
        double bestDistance = Double.MAX_VALUE;
        for (int i = from; i < geometry.size(); i++) {
            double d = geometry.get(i).distanceTo(c);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    private double total() {
        return vertexDistance[vertexDistance.length - 1];
    }

    private void advance(double metres) {
        travelled = Math.min(total(), travelled + metres);
        publishPosition();
        progressChanged();
    }

    /** After travelled changed: new instruction, or arrival. */
    private void progressChanged() {
        if (total() - travelled <= ARRIVAL_METRES) {
            arrive();
            return;
        }
        int next = nextManeuver;
        while (next < maneuvers.size() - 1 && maneuverDistance[next] - travelled < 1.0) next++;
        if (next != nextManeuver) {
            nextManeuver = next;
            announce();
        }
    }

    private void arrive() {
        finish();
        for (NavigationManagerEventListener l : live(eventListeners)) l.onEnded(NavigationMode.NAVIGATION);
        for (NavigationManagerEventListener l : live(eventListeners)) l.onRunningStateChanged();
    }

    private void finish() {
        handler.removeCallbacks(tick);
        runningState = NavigationState.IDLE;
        navigationMode = NavigationMode.NONE;
        rerouting = false;
        route = null;
        maneuvers = null;
        PositioningManager.getInstance().removeListener(positionListener);
    }

    private void postStateChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (NavigationManagerEventListener l : live(eventListeners)) l.onRunningStateChanged();
            }
        });
    }

    /** Where travelled metres along the geometry are. */
    private GeoCoordinate position() {
        for (int i = 1; i < geometry.size(); i++) {
            if (travelled <= vertexDistance[i] || i == geometry.size() - 1) {
                double segment = vertexDistance[i] - vertexDistance[i - 1];
                double t = segment <= 0 ? 1 : Math.max(0, Math.min(1, (travelled - vertexDistance[i - 1]) / segment));
                GeoCoordinate a = geometry.get(i - 1);
                GeoCoordinate b = geometry.get(i);
                return new GeoCoordinate(a.getLatitude() + t * (b.getLatitude() - a.getLatitude()),
                        a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
            }
        }
        return geometry.get(0);
    }

    private void publishPosition() {
        if (geometry == null) return;
        GeoCoordinate here = position();
        // Every simulated fix reports the route's average speed and a fixed 5 m accuracy rather
        // than measured values.
        lastPublished = new GeoPosition(here, speed, ACCURACY_METRES);
        PositioningManager.getInstance().setPosition(lastPublished);
        followOnMap(here);
    }

    private void followOnMap(GeoCoordinate here) {
        if (map != null && mapUpdateMode == MapUpdateMode.ROADVIEW && here != null) {
            map.setCenter(here, Map.Animation.NONE);
        }
    }

    /** Tells instruction listeners and speaks the instruction through the audio player. */
    private void announce() {
        for (NewInstructionEventListener l : live(instructionListeners)) l.onNewInstructionEvent();
        if (voiceGuidanceOptions.getVoiceSkin() != null && runningState != NavigationState.IDLE) {
            Maneuver maneuver = getNextManeuver();
            // Only text reaches the delegate: playFiles is never called here, while the SDK uses
            // it for voice skins made of recorded audio files.
            if (maneuver != null) audioPlayer.playText(instructionText(maneuver, getNextManeuverDistance()));
        }
    }

    /**
     * The phrasing is always English and built here from the action, turn and next road name,
     * whatever the voice skin's language; the SDK takes its wording from the voice skin.
     */
    private String instructionText(Maneuver maneuver, long metres) {
        String what;
        if (maneuver.getAction() == Maneuver.Action.END) {
            what = "you will reach your destination";
        } else if (maneuver.getAction() == Maneuver.Action.STOPOVER) {
            what = "you will reach your waypoint";
        } else {
            switch (maneuver.getTurn()) {
                case LIGHT_RIGHT: what = "bear right"; break;
                case QUITE_RIGHT: what = "turn right"; break;
                case HEAVY_RIGHT: what = "turn sharply right"; break;
                case LIGHT_LEFT: what = "bear left"; break;
                case QUITE_LEFT: what = "turn left"; break;
                case HEAVY_LEFT: what = "turn sharply left"; break;
                case RETURN: what = "make a U-turn"; break;
                default: what = "continue straight on"; break;
            }
            if (!maneuver.getNextRoadName().isEmpty()) what += " onto " + maneuver.getNextRoadName();
        }
        return "In " + spokenDistance(metres) + ", " + what;
    }

    private String spokenDistance(long metres) {
        switch (distanceUnit) {
            case IMPERIAL:
                return metres < 800 ? Math.round(metres * 1.09361 / 10) * 10 + " yards"
                        : String.format(java.util.Locale.US, "%.1f miles", metres / 1609.344);
            case IMPERIAL_US:
                return metres < 300 ? Math.round(metres * 3.28084 / 50) * 50 + " feet"
                        : String.format(java.util.Locale.US, "%.1f miles", metres / 1609.344);
            default:
                return metres < 1000 ? Math.round(metres / 10.0) * 10 + " meters"
                        : String.format(java.util.Locale.US, "%.1f kilometers", metres / 1000.0);
        }
    }

    // ---- position matching and rerouting ----

    private void matchPosition(GeoPosition position) {
        if (runningState != NavigationState.RUNNING || rerouting || position == null || !position.isValid()) return;
        GeoCoordinate c = position.getCoordinate();
        double bestOff = Double.MAX_VALUE;
        double bestAlong = travelled;
        for (int i = 1; i < geometry.size(); i++) {
            double[] m = project(geometry.get(i - 1), geometry.get(i), c);
            if (m[0] < bestOff) {
                bestOff = m[0];
                bestAlong = vertexDistance[i - 1] + m[1];
            }
        }
        if (bestOff > OFF_ROUTE_METRES) {
            reroute(c);
            return;
        }
        travelled = bestAlong;
        followOnMap(c);
        progressChanged();
    }

    /** Distance of c from segment a-b and how far along the segment its foot is, in metres. */
    private static double[] project(GeoCoordinate a, GeoCoordinate b, GeoCoordinate c) {
        double cos = Math.cos(Math.toRadians(a.getLatitude()));
        double bx = (b.getLongitude() - a.getLongitude()) * cos;
        double by = b.getLatitude() - a.getLatitude();
        double cx = (c.getLongitude() - a.getLongitude()) * cos;
        double cy = c.getLatitude() - a.getLatitude();
        double lengthSquared = bx * bx + by * by;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, (cx * bx + cy * by) / lengthSquared));
        GeoCoordinate foot = new GeoCoordinate(a.getLatitude() + t * by, a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
        return new double[]{foot.distanceTo(c), a.distanceTo(foot)};
    }

    /** Plans from here to the waypoints not yet passed and switches to that route. */
    private void reroute(GeoCoordinate from) {
        rerouting = true;
        handler.removeCallbacks(tick);
        for (RerouteListener l : live(rerouteListeners)) l.onRerouteBegin();

        RoutePlan plan = new RoutePlan();
        plan.addWaypoint(new RouteWaypoint(from));
        List<RouteWaypoint> waypoints = route.getRouteWaypoints();
        int waypoint = 0;
        for (int i = 1; i < maneuvers.size(); i++) {
            Maneuver.Action action = maneuvers.get(i).getAction();
            if (action == Maneuver.Action.STOPOVER || action == Maneuver.Action.END) {
                waypoint++;
                if (maneuverDistance[i] > travelled && waypoint < waypoints.size()) plan.addWaypoint(waypoints.get(waypoint));
            }
        }
        RouteOptions options = new RouteOptions().setTransportMode(maneuvers.get(0).getTransportMode()).setRouteCount(1);
        plan.setRouteOptions(options);

        new CoreRouter().calculateRoute(plan, new CoreRouter.Listener() {
            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void onCalculateRouteFinished(List<RouteResult> results, RoutingError error) {
                if (!rerouting || runningState == NavigationState.IDLE) return;
                rerouting = false;
                if (error == RoutingError.NONE && !results.isEmpty()) {
                    RouteResult result = results.get(0);
                    load(result.getRoute());
                    for (RerouteListener l : live(rerouteListeners)) l.onRerouteEnd(result);
                    for (NavigationManagerEventListener l : live(eventListeners)) l.onRouteUpdated(result.getRoute());
                    announce();
                } else {
                    for (RerouteListener l : live(rerouteListeners)) l.onRerouteFailed();
                }
                if (runningState == NavigationState.RUNNING) handler.postDelayed(tick, TICK_MILLIS);
            }
        });
    }

    // ---- types ----

    public enum NavigationState {
        IDLE,
        RUNNING,
        PAUSED
    }

    public enum NavigationMode {
        NONE,
        NAVIGATION
    }

    public enum MapUpdateMode {
        NONE,
        ROADVIEW
    }

    public enum NaturalGuidanceMode {
        TRAFFIC_LIGHT,
        STOP_SIGN,
        JUNCTION
    }

    /** The app reads ordinals: 0 metres, 1 yards, 2 feet. */
    public enum UnitSystem {
        METRIC,
        IMPERIAL,
        IMPERIAL_US
    }

    public enum Error {
        NONE,
        INVALID_PARAMETERS,
        INVALID_OPERATION
    }

    public abstract static class NavigationManagerEventListener {
        public void onRunningStateChanged() {
        }

        public void onNavigationModeChanged() {
        }

        public void onEnded(NavigationMode mode) {
        }

        public void onRouteUpdated(Route route) {
        }

        public void onCountryInfo(String oldCountry, String newCountry) {
        }

        public void onMapUpdateModeChanged(MapUpdateMode mode) {
        }
    }

    public abstract static class NewInstructionEventListener {
        public void onNewInstructionEvent() {
        }
    }

    public abstract static class RerouteListener {
        public void onRerouteBegin() {
        }

        public void onRerouteEnd(RouteResult result) {
        }

        public void onRerouteFailed() {
        }
    }

    /** The stand-in models no traffic, so these are never called. */
    public abstract static class TrafficRerouteListener {
        public void onTrafficRerouteBegin(TrafficNotification notification) {
        }

        public void onTrafficRerouted(RouteResult result) {
        }

        public void onTrafficRerouteFailed(TrafficNotification notification) {
        }

        public void onTrafficRerouteState(TrafficEnabledRoutingState state) {
        }

        public enum TrafficEnabledRoutingState {
            ON,
            OFF
        }
    }
}
