/*
 * Connects a native language-processing component to Java listeners on Android. The static create
 * method guards one shared instance under lock and moves s_state from ENotInitialized to
 * EInitializing. It loads resources on a background thread, then posts postInit to the UI thread,
 * which builds the native object, the NlpEngine and NlpPositioning, and attaches the handlers to
 * their callbacks. Native events arrive through those callbacks, and each handler unpacks its
 * arguments and calls the listeners that addListener sorted by interface. Init listeners that
 * arrive while initialization is running wait in initListeners until the engine first reports
 * ready.
 */
package com.nokia.maps.nlp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.nlp.CollectionProvider;
import com.here.android.mpa.nlp.Error;
import com.here.android.mpa.nlp.Intention;
import com.here.android.mpa.nlp.Nlp;
import com.here.android.mpa.nlp.Place;
import com.here.android.mpa.nlp.SpeechToTextProvider;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.CategoryFilter;
import com.here.android.mpa.search.PlaceLink;
import com.nokia.maps.BaseNativeObject;
import com.nokia.maps.Logger;
import com.nokia.maps.NativeCallback;
import com.nokia.maps.Registry;
import com.nokia.maps.UiThread;
import com.nokia.maps.annotation.HybridPlusNative;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static fields hold process-wide initialization state shared by every caller of create. Instance
 * fields hold one listener list and one NativeCallback per event kind, plus the engine and
 * positioning objects that postInit fills in.
 */
@HybridPlusNative
public class NlpImpl extends BaseNativeObject {
    /**
     * Rewritten by checkDebuggable on every create call that has a non-null context and map, and
     * read back through isDebuggable.
     */
    public static boolean s_debuggable = false;
    public static Registry<Nlp, NlpImpl> registry = null;

    /**
     * Monitor held by create, by the background init thread, by postInit and by
     * initCompleteListener, so instance creation, state changes and the draining of initListeners
     * never interleave.
     */
    public static final Object lock = new Object();
    /**
     * Volatile so a thread that reads it outside lock sees the latest write. Every failure path
     * sets it back to null so that a later create call starts over with a new object.
     */
    public static volatile NlpImpl instance = null;
    /**
     * Holds OnInitializationListener objects waiting for initialization to finish. Entries are
     * stored as Object and cast when notifyInitListeners drains the list, and each drain clears it
     * afterwards.
     */
    public static CopyOnWriteArrayList<Object> initListeners = new CopyOnWriteArrayList<>();
    /**
     * Read by create to choose its branch and by getState. Nothing here moves it back to
     * ENotInitialized once it has left that value.
     */
    public static State s_state = State.ENotInitialized;
    /**
     * Assigned on the UI thread in postInit and read from any thread by the forwarding methods,
     * which treat null as not yet initialized and do nothing or return a default.
     */
    public volatile NlpEngine engine = null;
    /**
     * Created in postInit after engine, so positioning is null before initialization completes,
     * and learnAssociation and isLocationAvailable fall back to their defaults until then.
     */
    public NlpPositioning positioning = null;
    /**
     * One list per event kind. addListener puts a listener into every list whose interface it
     * implements, so one object can receive several kinds of event. CopyOnWriteArrayList gives
     * each handler a snapshot to iterate while other code adds or removes listeners.
     */
    public final CopyOnWriteArrayList<Nlp.ListenerBase> batteryLevelListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> clearListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> currentAddressListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> currentTimeListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> readyListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> intentListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> mapSchemeListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> navigationListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> parameterListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> placeFocusListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> resetListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> removeFromRouteListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> routeListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> routeResultsListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> searchListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> sendLocationListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> sendSmsListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> extraListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> speedListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> speedWarningListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> textListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> trafficListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> travelDistanceListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Nlp.ListenerBase> travelTimeListeners = new CopyOnWriteArrayList<>();
    /**
     * setListeners attaches the handler of the matching name to 27 of these 32 callbacks.
     * resultCallback is not among them and is invoked directly by onResult.
     */
    public final NativeCallback batteryLevelCallback = new NativeCallback();
    public final NativeCallback clearCallback = new NativeCallback();
    public final NativeCallback currentAddressCallback = new NativeCallback();
    public final NativeCallback currentTimeCallback = new NativeCallback();
    public final NativeCallback readyCallback = new NativeCallback();
    public final NativeCallback mapSchemeCallback = new NativeCallback();
    public final NativeCallback resultCallback = new NativeCallback();
    public final NativeCallback parameterCallback = new NativeCallback();
    public final NativeCallback placeFocusCallback = new NativeCallback();
    public final NativeCallback removeFromRouteCallback = new NativeCallback();
    public final NativeCallback resetCallback = new NativeCallback();
    public final NativeCallback routeStartCallback = new NativeCallback();
    public final NativeCallback routeCompleteCallback = new NativeCallback();
    public final NativeCallback routeResultsCallback = new NativeCallback();
    public final NativeCallback searchCompleteCallback = new NativeCallback();
    public final NativeCallback searchStartCoordCallback = new NativeCallback();
    public final NativeCallback searchStartCallback = new NativeCallback();
    public final NativeCallback searchStartStringCallback = new NativeCallback();
    public final NativeCallback sendLocationCallback = new NativeCallback();
    public final NativeCallback sendSmsCallback = new NativeCallback();
    public final NativeCallback intentCallback = new NativeCallback();
    public final NativeCallback locationCallback = new NativeCallback();
    public final NativeCallback deviceCallback = new NativeCallback();
    public final NativeCallback unusedCallback = new NativeCallback();
    public final NativeCallback speedCallback = new NativeCallback();
    public final NativeCallback speedWarningCallback = new NativeCallback();
    public final NativeCallback navigationStartCallback = new NativeCallback();
    public final NativeCallback navigationStopCallback = new NativeCallback();
    public final NativeCallback textCallback = new NativeCallback();
    public final NativeCallback trafficCallback = new NativeCallback();
    public final NativeCallback travelDistanceCallback = new NativeCallback();
    public final NativeCallback travelTimeCallback = new NativeCallback();
    /**
     * arg1 is the source, arg2 the Error and arg3 the level. Unboxing arg3 throws
     * NullPointerException when it is null, before any listener runs, and PROCEED is returned
     * whatever the listeners do.
     */
    public NativeCallback.ObjectHandler3 batteryLevelHandler = new NativeCallback.ObjectHandler3() {
        @Override
        public Object handle(Object arg1, Object arg2, Object arg3) {
            Error error = (Error) arg2;
            int level = ((Integer) arg3).intValue();
            // addToList locks this same list, so an add from another thread waits until delivery
            // ends. An add from inside a listener on this thread re-enters the monitor, but the
            // iterator is a snapshot, so the new listener is not called in this round.
            synchronized (NlpImpl.this.batteryLevelListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.batteryLevelListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnBatteryLevelListener listener = (Nlp.OnBatteryLevelListener) base;
                    listener.onBatteryLevel(error, level);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * The overload is chosen by the runtime type of arg2 and checked again for each listener. A
     * Route goes to onClear(Route), any ArrayList goes to the raw onClear(ArrayList), and anything
     * else, null included, goes to onClear().
     */
    public NativeCallback.ObjectHandler clearHandler = new NativeCallback.ObjectHandler() {
        @Override
        public Object handle(Object arg1, Object arg2) {
            synchronized (NlpImpl.this.clearListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.clearListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnClearListener listener = (Nlp.OnClearListener) base;
                    if (arg2 instanceof Route) {
                        listener.onClear((Route) arg2);
                    } else if (arg2 instanceof ArrayList) {
                        listener.onClear((ArrayList) arg2);
                    } else {
                        listener.onClear();
                    }
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * The Error in arg2 and the Address in arg3 are passed to every listener unchanged, so a null
     * address reaches them as null alongside whatever error the caller supplied.
     */
    public NativeCallback.ObjectHandler3 currentAddressHandler = new NativeCallback.ObjectHandler3() {
        @Override
        public Object handle(Object arg1, Object arg2, Object arg3) {
            Error error = (Error) arg2;
            Address address = (Address) arg3;
            synchronized (NlpImpl.this.currentAddressListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.currentAddressListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnCurrentAddressListener listener = (Nlp.OnCurrentAddressListener) base;
                    listener.onCurrentAddress(error, address);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * The time text in arg3 is passed through unformatted, together with the caller's Error from
     * arg2.
     */
    public NativeCallback.ObjectHandler3 currentTimeHandler = new NativeCallback.ObjectHandler3() {
        @Override
        public Object handle(Object arg1, Object arg2, Object arg3) {
            Error error = (Error) arg2;
            String time = (String) arg3;
            synchronized (NlpImpl.this.currentTimeListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.currentTimeListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnCurrentTimeListener listener = (Nlp.OnCurrentTimeListener) base;
                    listener.onCurrentTime(error, time);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * Also delivers to initCompleteListener, which postInit registers as a ReadyListener, and that
     * is how the first ready event completes initialization. Unboxing a null arg2 throws
     * NullPointerException before any listener is called.
     */
    public NativeCallback.BooleanHandler readyHandler = new NativeCallback.BooleanHandler() {
        @Override
        public boolean handle(Object arg1, Object arg2) {
            boolean ready = (Boolean) arg2;
            synchronized (NlpImpl.this.readyListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.readyListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    ReadyListener listener = (ReadyListener) base;
                    listener.onReady(ready);
                }
            }
            return false;
        }
    };
    /**
     * postInit hands this handler to NlpPositioning rather than to a NativeCallback. postInit
     * assigns engine before it creates positioning, and every step after the argument checks
     * dereferences engine. A null obj, or an arg2 that is not an IntentionResult, returns false
     * before anything is recorded or spoken.
     */
    public NativeCallback.IntentHandler intentHandler = new NativeCallback.IntentHandler() {
        @Override
        public boolean handle(Object obj, Object arg2, Object arg3) {
            String arrangedErrMsg;
            if (obj == null) {
                return false;
            }
            if (arg2 == null || !(arg2 instanceof IntentionResult)) {
                Logger.warning("here_nlp", "The result of NLP deduction must be Intention Object");
                return false;
            }
            IntentionResult intentionResult = (IntentionResult) arg2;
            // The intention is recorded with arg3 as its key before any listener can see it, so
            // the recording happens even if a listener later consumes the intention.
            NlpImpl.this.engine.recordIntention(arg3, intentionResult);
            // The message is chosen in order: an ERROR field wins, a VENDOR field means nothing is
            // spoken, and a result with neither field gets the no-database message.
            if (intentionResult.hasField(Intention.Field.ERROR)) {
                // The ERROR values are joined with ", " and supplied as the format argument. For
                // example, the values a and b become the single argument "a, b".
                arrangedErrMsg = String.format(Strings.s_sorryCantUnderstand, TextUtils.join(", ", intentionResult.getValues(Intention.Field.ERROR)));
            } else if (intentionResult.hasField(Intention.Field.VENDOR)) {
                arrangedErrMsg = null;
            } else {
                arrangedErrMsg = Strings.s_itSeemsThereIsNoDbInstalled;
            }
            // The message is spoken before the intention is dispatched, so the user hears it even
            // when an application listener consumes the intention.
            if (arrangedErrMsg != null) {
                Logger.warning("here_nlp", arrangedErrMsg);
                NlpImpl.this.engine.getSpeaker().speak(arrangedErrMsg);
            }
            // Listeners receive the object built by IntentionResult.copyOf from a new
            // IntentionResult, not intentionResult itself, and the engine fires the original only
            // when the combined reply from dispatchIntent is PROCEED.
            if (NlpImpl.this.dispatchIntent(IntentionResult.copyOf(new IntentionResult(intentionResult))) == Nlp.Reply.PROCEED) {
                NlpImpl.this.engine.fireIntention(intentionResult);
            } else {
                Logger.info("here_nlp", "Intention is CONSUMED by the application");
            }
            // The handler returns false on every path, whether the intention was fired or
            // consumed.
            return false;
        }
    };
    /**
     * Passes the new scheme name in arg2 to each listener as a String; a null arg2 reaches them as
     * null.
     */
    public NativeCallback.ObjectHandler mapSchemeHandler = new NativeCallback.ObjectHandler() {
        @Override
        public Object handle(Object arg1, Object arg2) {
            String scheme = (String) arg2;
            synchronized (NlpImpl.this.mapSchemeListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.mapSchemeListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnMapSchemeChangedListener listener = (Nlp.OnMapSchemeChangedListener) base;
                    listener.onMapSchemeChanged(scheme);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * The ParameterChange in arg2 is spread into its three fields for each listener. A null arg2
     * throws NullPointerException on the first field read, but only once a listener is present,
     * because the read happens inside the loop.
     */
    public NativeCallback.BooleanHandler parameterHandler = new NativeCallback.BooleanHandler() {
        @Override
        public boolean handle(Object arg1, Object arg2) {
            NlpEngine.ParameterChange change = (NlpEngine.ParameterChange) arg2;
            synchronized (NlpImpl.this.parameterListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.parameterListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnParameterListener listener = (Nlp.OnParameterListener) base;
                    listener.onParameterChanged(change.first, change.second, change.third);
                }
            }
            return false;
        }
    };
    /**
     * arg2 is cast to PlaceLink inside the loop, so with no listeners registered an argument of
     * the wrong type is never cast and never throws.
     */
    public NativeCallback.ObjectHandler placeFocusHandler = new NativeCallback.ObjectHandler() {
        @Override
        public Object handle(Object arg1, Object arg2) {
            synchronized (NlpImpl.this.placeFocusListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.placeFocusListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnPlaceFocusChangedListener listener = (Nlp.OnPlaceFocusChangedListener) base;
                    listener.onPlaceFocusChanged((PlaceLink) arg2);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * Success is derived only from whether arg2 is null: null gives FAILED, anything else gives
     * NONE. Listeners are called in both cases, receiving the null link on failure.
     */
    public NativeCallback.ObjectHandler removeFromRouteHandler = new NativeCallback.ObjectHandler() {
        @Override
        public Object handle(Object arg1, Object arg2) {
            Error error = arg2 == null ? Error.FAILED : Error.NONE;
            synchronized (NlpImpl.this.removeFromRouteListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.removeFromRouteListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnRemoveFromRouteListener listener = (Nlp.OnRemoveFromRouteListener) base;
                    listener.onRemovedFromRoute(error, (PlaceLink) arg2);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * Ignores both arguments and signals completion to each reset listener.
     */
    public NativeCallback.ObjectHandler resetHandler = new NativeCallback.ObjectHandler() {
        @Override
        public Object handle(Object arg1, Object arg2) {
            synchronized (NlpImpl.this.resetListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.resetListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnResetListener listener = (Nlp.OnResetListener) base;
                    listener.onComplete();
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * Carries no payload. Route listeners get onStart here and onComplete from
     * routeCompleteHandler, both from the same routeListeners list.
     */
    public NativeCallback.BooleanHandler routeStartHandler = new NativeCallback.BooleanHandler() {
        @Override
        public boolean handle(Object arg1, Object arg2) {
            synchronized (NlpImpl.this.routeListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.routeListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnRouteListener listener = (Nlp.OnRouteListener) base;
                    listener.onStart();
                }
            }
            return false;
        }
    };
    /**
     * arg1 is the route session. A null session returns at once, so route listeners then get no
     * onComplete at all.
     */
    public NativeCallback.ObjectHandler routeCompleteHandler = new NativeCallback.ObjectHandler() {
        @Override
        public Object handle(Object arg1, Object arg2) {
            if (arg1 == null) {
                return Nlp.Reply.PROCEED;
            }
            NlpRouteSession session = (NlpRouteSession) arg1;
            // The primary route comes straight from the session, while the full list goes through
            // NlpRouteHelper.resolve.
            Route primary = session.getCurrentRoute();
            List<Route> allRoutes = NlpRouteHelper.resolve(session).getRoutes();
            // As in navigationStartHandler, a session without an origin reports a null name.
            Waypoint start = session.getOrigin();
            // Destinations are converted from the session's waypoints by NlpUtils.toPlaces and
            // passed as given.
            List<Place> destList = NlpUtils.toPlaces(session.getWaypointList());
            Error error = Error.NONE;
            // Only the resolved list decides the error. A null list gives FAILED even when a
            // current route exists, and listeners are still called with that null list.
            if (allRoutes == null) {
                error = Error.FAILED;
            }
            synchronized (NlpImpl.this.routeListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.routeListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    ((Nlp.OnRouteListener) base).onComplete(error, primary, destList, start == null ? null : start.getName(), allRoutes);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * A null arg2 gives FAILED and passes a null Route, and any other value gives NONE with that
     * route.
     */
    public NativeCallback.ObjectHandler routeResultsHandler = new NativeCallback.ObjectHandler() {
        @Override
        public Object handle(Object arg1, Object arg2) {
            Error error = arg2 == null ? Error.FAILED : Error.NONE;
            Route res = (Route) arg2;
            synchronized (NlpImpl.this.routeResultsListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.routeResultsListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnRouteResultsAddedListener listener = (Nlp.OnRouteResultsAddedListener) base;
                    listener.onRouteResultsAdded(error, res);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * Uses the category and bounding-box overload of onStart. The three search-start handlers
     * share searchListeners with searchCompleteHandler, so a search listener sees one onStart
     * variant followed by onComplete.
     */
    public NativeCallback.ObjectHandler3 searchStartHandler = new NativeCallback.ObjectHandler3() {
        @Override
        public Object handle(Object arg1, Object arg2, Object arg3) {
            synchronized (NlpImpl.this.searchListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.searchListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnSearchListener listener = (Nlp.OnSearchListener) base;
                    listener.onStart((CategoryFilter) arg2, (GeoBoundingBox) arg3);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * arg1 is the query that finished, arg2 the intention text and arg3 place JSON, both passed
     * through untouched.
     */
    public NativeCallback.ObjectHandler3 searchCompleteHandler = new NativeCallback.ObjectHandler3() {
        @Override
        public Object handle(Object arg1, Object arg2, Object arg3) {
            String query;
            PlaceQuery req = (PlaceQuery) arg1;
            String intention = (String) arg2;
            String placeJson = (String) arg3;
            // The initial error matters only when req is null. Otherwise the query's own getError
            // result replaces it, so a non-null query can still report a failure.
            Error error = req == null ? Error.FAILED : Error.NONE;
            List<PlaceLink> results = null;
            if (req != null) {
                results = req.getPlaceLinks();
                query = req.getQueryText();
                error = req.getError();
            } else {
                // With no query, listeners get FAILED, an empty query string and a null result
                // list.
                query = "";
            }
            synchronized (NlpImpl.this.searchListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.searchListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnSearchListener listener = (Nlp.OnSearchListener) base;
                    listener.onComplete(error, query, intention, placeJson, results);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * Only arg3 is used, as the coordinate; arg2 is ignored.
     */
    public NativeCallback.ObjectHandler3 searchStartCoordHandler = new NativeCallback.ObjectHandler3() {
        @Override
        public Object handle(Object arg1, Object arg2, Object arg3) {
            synchronized (NlpImpl.this.searchListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.searchListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnSearchListener listener = (Nlp.OnSearchListener) base;
                    listener.onStart((GeoCoordinate) arg3);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * arg2 is the search text and arg3 the bounding box, and both reach onStart unchanged.
     */
    public NativeCallback.ObjectHandler3 searchStartStringHandler = new NativeCallback.ObjectHandler3() {
        @Override
        public Object handle(Object arg1, Object arg2, Object arg3) {
            synchronized (NlpImpl.this.searchListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.searchListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnSearchListener listener = (Nlp.OnSearchListener) base;
                    listener.onStart((String) arg2, (GeoBoundingBox) arg3);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * The three fields of the SendLocationData in arg2 are passed in order. A null arg2 throws on
     * the first field read once a listener is present.
     */
    public NativeCallback.BooleanHandler sendLocationHandler = new NativeCallback.BooleanHandler() {
        @Override
        public boolean handle(Object arg1, Object arg2) {
            NlpEngine.SendLocationData data = (NlpEngine.SendLocationData) arg2;
            synchronized (NlpImpl.this.sendLocationListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.sendLocationListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnSendLocationListener listener = (Nlp.OnSendLocationListener) base;
                    listener.onSendLocation(data.first, data.second, data.third);
                }
            }
            return false;
        }
    };
    /**
     * Same shape as sendLocationHandler, using SendSmsData.
     */
    public NativeCallback.BooleanHandler sendSmsHandler = new NativeCallback.BooleanHandler() {
        @Override
        public boolean handle(Object arg1, Object arg2) {
            NlpEngine.SendSmsData data = (NlpEngine.SendSmsData) arg2;
            synchronized (NlpImpl.this.sendSmsListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.sendSmsListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnSendSMSListener listener = (Nlp.OnSendSMSListener) base;
                    listener.onSendSMS(data.first, data.second, data.third);
                }
            }
            return false;
        }
    };
    /**
     * A negative value marks failure but is still passed along. For example, -1 gives
     * onSpeed(FAILED, -1), while 0 gives onSpeed(NONE, 0).
     */
    public NativeCallback.BooleanHandler speedHandler = new NativeCallback.BooleanHandler() {
        @Override
        public boolean handle(Object arg1, Object arg2) {
            int value = ((Integer) arg2).intValue();
            Error error = value < 0 ? Error.FAILED : Error.NONE;
            synchronized (NlpImpl.this.speedListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.speedListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnSpeedListener listener = (Nlp.OnSpeedListener) base;
                    listener.onSpeed(error, value);
                }
            }
            return false;
        }
    };
    /**
     * Takes three arguments: arg2 is the switch state and arg3 an Error chosen by the caller, so
     * this handler never derives the error itself.
     */
    public NativeCallback.BooleanHandler3 speedWarningHandler = new NativeCallback.BooleanHandler3() {
        @Override
        public boolean handle(Object arg1, Object arg2, Object arg3) {
            boolean value = ((Boolean) arg2).booleanValue();
            Error error = (Error) arg3;
            synchronized (NlpImpl.this.speedWarningListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.speedWarningListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnSpeedWarningSwitchListener listener = (Nlp.OnSpeedWarningSwitchListener) base;
                    listener.onSpeedWarningSwitch(error, value);
                }
            }
            return false;
        }
    };
    /**
     * The error comes from arg2 as given. A null session leaves the route list, origin name and
     * destinations all null, and listeners are still told navigation started.
     */
    public NativeCallback.ObjectHandler navigationStartHandler = new NativeCallback.ObjectHandler() {
        @Override
        public Object handle(Object arg1, Object arg2) {
            Error error = (Error) arg2;
            NlpRouteSession session = (NlpRouteSession) arg1;
            String name = null;
            List<Route> routeList = null;
            List<Place> destList = null;
            if (session != null) {
                // Routes come directly from session.getRoutes, unlike routeCompleteHandler, which
                // resolves them through NlpRouteHelper.
                routeList = session.getRoutes();
                destList = NlpUtils.toPlaces(session.getWaypointList());
                Waypoint startWp = session.getOrigin();
                if (startWp != null) {
                    name = startWp.getName();
                }
            }
            synchronized (NlpImpl.this.navigationListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.navigationListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnNavigationListener listener = (Nlp.OnNavigationListener) base;
                    listener.onStart(error, routeList, name, destList);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * Carries no payload and notifies the same navigationListeners that receive onStart.
     */
    public NativeCallback.ObjectHandler navigationStopHandler = new NativeCallback.ObjectHandler() {
        @Override
        public Object handle(Object arg1, Object arg2) {
            synchronized (NlpImpl.this.navigationListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.navigationListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnNavigationListener listener = (Nlp.OnNavigationListener) base;
                    listener.onStop();
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * arg2 is cast to String for each listener; with no listeners nothing is cast.
     */
    public NativeCallback.BooleanHandler textHandler = new NativeCallback.BooleanHandler() {
        @Override
        public boolean handle(Object arg1, Object arg2) {
            synchronized (NlpImpl.this.textListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.textListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    TextListener listener = (TextListener) base;
                    listener.onText((String) arg2);
                }
            }
            return false;
        }
    };
    /**
     * The TrafficModeData fields are spread into onTrafficMode, and PROCEED is returned whatever
     * the listeners do.
     */
    public NativeCallback.ObjectHandler trafficHandler = new NativeCallback.ObjectHandler() {
        @Override
        public Object handle(Object arg1, Object arg2) {
            NlpEngine.TrafficModeData data = (NlpEngine.TrafficModeData) arg2;
            synchronized (NlpImpl.this.trafficListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.trafficListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    Nlp.OnTrafficModeListener listener = (Nlp.OnTrafficModeListener) base;
                    listener.onTrafficMode(data.first, data.second, data.third);
                }
            }
            return Nlp.Reply.PROCEED;
        }
    };
    /**
     * A destination waypoint whose getPlace returns null counts as failure, just as a missing
     * destination does. For example, a place with distance 0 gives NONE, while the same place with
     * distance -1 gives FAILED, and listeners receive the values in both cases.
     */
    public NativeCallback.BooleanHandler travelDistanceHandler = new NativeCallback.BooleanHandler() {
        @Override
        public boolean handle(Object arg1, Object arg2) {
            NlpEngine.TravelDistanceData data = (NlpEngine.TravelDistanceData) arg2;
            Waypoint start = data.origin;
            Waypoint finish = data.destination;
            int dist = data.distance;
            Place startPlace = start == null ? null : start.getPlace();
            Place finishPlace = finish != null ? finish.getPlace() : null;
            // only the destination and the value decide success; the origin may be missing
            Error error = (finishPlace != null && dist >= 0) ? Error.NONE : Error.FAILED;
            synchronized (NlpImpl.this.travelDistanceListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.travelDistanceListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    ((Nlp.OnTravelDistanceListener) base).onTravelDistance(error, startPlace, finishPlace, dist);
                }
            }
            return false;
        }
    };
    /**
     * Applies the same success rule as travelDistanceHandler. The value checked and passed to
     * onTravelTime is the distance field of TravelTimeData, so a negative value gives FAILED.
     */
    public NativeCallback.BooleanHandler travelTimeHandler = new NativeCallback.BooleanHandler() {
        @Override
        public boolean handle(Object arg1, Object arg2) {
            NlpEngine.TravelTimeData data = (NlpEngine.TravelTimeData) arg2;
            Waypoint start = data.origin;
            Waypoint finish = data.destination;
            int dist = data.distance;
            Place startPlace = start == null ? null : start.getPlace();
            Place finishPlace = finish != null ? finish.getPlace() : null;
            Error error = (finishPlace != null && dist >= 0) ? Error.NONE : Error.FAILED;
            synchronized (NlpImpl.this.travelTimeListeners) {
                Iterator<Nlp.ListenerBase> it = NlpImpl.this.travelTimeListeners.iterator();
                while (it.hasNext()) {
                    Nlp.ListenerBase base = it.next();
                    ((Nlp.OnTravelTimeListener) base).onTravelTime(error, startPlace, finishPlace, dist);
                }
            }
            return false;
        }
    };
    /**
     * Registered in postInit and acts on the first ready event. It sets EInitialized whatever the
     * ready flag says, then removes itself so that later ready events do not complete
     * initialization again.
     */
    public ReadyListener initCompleteListener = new ReadyListener() {
        @Override
        public void onReady(boolean ready) {
            // The synchronized block locks lock, so create sees the state change and the queue
            // drain as one step.
            synchronized (lock) {
                s_state = State.EInitialized;
                // Removing itself while readyHandler iterates is allowed because that loop walks a
                // snapshot of readyListeners.
                NlpImpl.this.removeListener(NlpImpl.this.initCompleteListener);
                // Passes no direct listener, so only the listeners queued in initListeners,
                // including the one postInit queued, hear about completion.
                NlpImpl.notifyInitialized(Error.NONE, null);
            }
        }
    };

    @HybridPlusNative
    private native void createNative(String path);

    /**
     * Called only from finalize, and only when nativeptr is non-zero.
     */
    @HybridPlusNative
    private native void destroyNative();

    /**
     * Checked by create on a freshly built instance before any resources load, so a denied
     * permission stops initialization before the background thread starts.
     */
    @HybridPlusNative
    private native boolean hasNlpPermissionNative();

    @HybridPlusNative
    public native boolean learnAssociationNative(String first, String second, boolean flag);

    @HybridPlusNative
    public native boolean reloadDbNative();

    @HybridPlusNative
    public native String understandNative(String text);

    /**
     * create moves the state to EInitializing, EError or EErrorNlpNotPermitted.
     * initCompleteListener moves it to EInitialized, and resource or engine failures move it to
     * EError.
     */
    public enum State {
        ENotInitialized,
        EInitializing,
        EInitialized,
        EError,
        EErrorNlpNotPermitted
    }

    /**
     * Internal listener type fed by readyHandler and sorted into readyListeners by addListener.
     */
    public interface ReadyListener extends Nlp.ListenerBase {
        void onReady(boolean ready);
    }

    /**
     * Internal listener type fed by textHandler and sorted into textListeners by addListener.
     */
    public interface TextListener extends Nlp.ListenerBase {
        void onText(String text);
    }

    /**
     * Runs when the object is collected and skips destroyNative while nativeptr is 0.
     */
    @Override
    public void finalize() {
        if (this.nativeptr != 0) {
            destroyNative();
        }
    }

    /**
     * Called from native code. The message is forwarded with this object as the source to
     * resultCallback, which setListeners leaves without a handler.
     */
    @HybridPlusNative
    public void onResult(String message) {
        Logger.debug("here_nlp", "onResult - java");
        this.resultCallback.invoke(this, message);
    }

    /**
     * The result depends on whether bit value 2 is set in the application flags. A
     * NameNotFoundException sets s_debuggable to false, and each call overwrites the previous
     * value.
     */
    public static void checkDebuggable(Context context) {
        boolean debuggable;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            if ((appInfo.flags & 2) != 0) {
                debuggable = true;
            } else {
                debuggable = false;
            }
            s_debuggable = debuggable;
        } catch (PackageManager.NameNotFoundException e) {
            s_debuggable = false;
        }
        Logger.info("NlpImpl", "NLP Debuggable %s", s_debuggable ? "YES" : "NO");
    }

    /**
     * Called last in postInit, after the engine and positioning exist. The handlers touch only
     * this object's listener lists and engine, so their order of attachment does not matter.
     */
    private void setListeners() {
        Logger.verbose("here_nlp: ", "NlpImpl setListeners");
        this.searchStartStringCallback.setHandler(this.searchStartStringHandler);
        this.searchStartCallback.setHandler(this.searchStartHandler);
        this.searchStartCoordCallback.setHandler(this.searchStartCoordHandler);
        this.searchCompleteCallback.setHandler(this.searchCompleteHandler);
        this.routeStartCallback.setHandler(this.routeStartHandler);
        this.routeCompleteCallback.setHandler(this.routeCompleteHandler);
        this.routeResultsCallback.setHandler(this.routeResultsHandler);
        this.navigationStartCallback.setHandler(this.navigationStartHandler);
        this.currentAddressCallback.setHandler(this.currentAddressHandler);
        this.mapSchemeCallback.setHandler(this.mapSchemeHandler);
        this.trafficCallback.setHandler(this.trafficHandler);
        this.speedWarningCallback.setHandler(this.speedWarningHandler);
        this.speedCallback.setHandler(this.speedHandler);
        this.travelDistanceCallback.setHandler(this.travelDistanceHandler);
        this.travelTimeCallback.setHandler(this.travelTimeHandler);
        this.batteryLevelCallback.setHandler(this.batteryLevelHandler);
        this.currentTimeCallback.setHandler(this.currentTimeHandler);
        this.sendLocationCallback.setHandler(this.sendLocationHandler);
        this.sendSmsCallback.setHandler(this.sendSmsHandler);
        this.placeFocusCallback.setHandler(this.placeFocusHandler);
        this.clearCallback.setHandler(this.clearHandler);
        this.readyCallback.setHandler(this.readyHandler);
        this.navigationStopCallback.setHandler(this.navigationStopHandler);
        this.removeFromRouteCallback.setHandler(this.removeFromRouteHandler);
        this.parameterCallback.setHandler(this.parameterHandler);
        this.resetCallback.setHandler(this.resetHandler);
        this.textCallback.setHandler(this.textHandler);
    }

    /**
     * Reads the static state without taking lock.
     */
    public static State getState() {
        return s_state;
    }

    /**
     * With a null map or context, the state becomes EError only if nothing has started yet.
     * Existing state and instance are otherwise left alone, but the listener still gets FAILED
     * with the invalid-parameters message.
     */
    public static NlpImpl create(Context context, Map map, MapGesture gesture, CollectionProvider provider, SpeechToTextProvider speechToTextProvider, Nlp.OnInitializationListener listener) {
        Logger.verbose("here_nlp: ", "NlpImpl init");
        if (map == null || context == null) {
            if (s_state == State.ENotInitialized) {
                instance = null;
                s_state = State.EError;
            }
            notifyInitListeners(Error.create(Error.FAILED, Strings.s_initErrorInvalidParameters), listener);
        } else {
            checkDebuggable(context.getApplicationContext());
            // The null check and every later branch run under lock, so two callers cannot both
            // create an instance, and a queued listener cannot miss the queue drain.
            synchronized (lock) {
                // With no instance, a new one is built, then either rejected for lack of
                // permission, which leaves instance null, or moved to EInitializing with the heavy
                // work handed to initAsync.
                if (instance == null) {
                    instance = new NlpImpl();
                    if (!instance.hasNlpPermissionNative()) {
                        s_state = State.EErrorNlpNotPermitted;
                        notifyInitListeners(Error.create(Error.FAILED, Strings.s_errorAccessDenied), listener);
                        instance = null;
                    } else {
                        s_state = State.EInitializing;
                        instance.initAsync(context, map, gesture, provider, speechToTextProvider, listener);
                    }
                } else if (instance != null && s_state == State.EInitialized) {
                    notifyInitListeners(Error.NONE, listener);
                } else if (instance == null || s_state != State.EInitializing) {
                    instance = null;
                    notifyInitListeners(Error.create(Error.FAILED, Strings.s_initErrorFailed), listener);
                } else if (listener != null) {
                    initListeners.add(listener);
                }
            }
        }
        // Read after lock is released. During EInitializing the result is non-null but its engine
        // is still null, so its forwarding methods do nothing until postInit has run.
        return instance;
    }

    public static boolean isDebuggable() {
        return s_debuggable;
    }

    /**
     * Ignored until postInit has set engine; the other forwarding methods below follow the same
     * pattern.
     */
    public void setGuidanceEnabled(boolean enabled) {
        if (this.engine != null) {
            this.engine.setGuidanceEnabled(enabled);
        }
    }

    /**
     * The background thread holds lock for the whole resource load, so concurrent create calls
     * wait and then see EInitializing. The state stays EInitializing between the post and
     * postInit, so listeners that arrive in that gap are queued.
     */
    private void initAsync(final Context context, final Map map, final MapGesture gesture, final CollectionProvider provider, final SpeechToTextProvider speechToTextProvider, final Nlp.OnInitializationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Error err = NlpImpl.this.initResources(context, listener);
                    if (err == Error.NONE) {
                        // postInit is posted to the UI thread rather than run here, and it takes
                        // lock again, so it cannot start until this thread has released the lock.
                        UiThread.post(new Runnable() {
                            @Override
                            public void run() {
                                NlpImpl.this.postInit(context, map, gesture, provider, speechToTextProvider, listener);
                            }
                        });
                    } else {
                        // initResources has already set the state, cleared the instance and
                        // notified listener. This branch sets them again but passes no listener,
                        // so listener is called with the error only once.
                        s_state = State.EError;
                        NlpImpl.setInstance(null);
                        NlpImpl.notifyInitialized(err, null);
                    }
                }
            }
        }).start();
    }

    /**
     * Assigns the shared instance without taking lock and returns the same object.
     */
    public static NlpImpl setInstance(NlpImpl inst) {
        instance = inst;
        return inst;
    }

    public void setPositioningEnabled(boolean enable) {
        if (this.positioning != null) {
            this.positioning.setEnabled(enable);
        }
    }

    public void refresh() {
        if (this.engine != null) {
            this.engine.refresh();
        }
    }

    /**
     * Reports true before positioning exists, so callers assume location is available until
     * initialization says otherwise.
     */
    public boolean isLocationAvailable() {
        if (this.positioning != null) {
            return this.positioning.isAvailable();
        }
        return true;
    }

    /**
     * Before the engine exists this reports kilometres. Afterwards only a DISTANCE_MEASURE equal
     * to KILOMETER gives true, so MILE or any other value gives false.
     */
    public boolean isDistanceKilometers() {
        return this.engine == null || this.engine.getValue(Intention.Field.DISTANCE_MEASURE) == Intention.Value.KILOMETER;
    }

    /**
     * Reports true before the engine exists.
     */
    public boolean isEnabled() {
        if (this.engine != null) {
            return this.engine.isEnabled();
        }
        return true;
    }

    public void pauseEngine() {
        if (this.engine != null) {
            this.engine.pause();
        }
    }

    public void resumeEngine() {
        if (this.engine != null) {
            this.engine.resume();
        }
    }

    /**
     * Reports false before the engine exists, as isRunning does.
     */
    public boolean isActive() {
        if (this.engine != null) {
            return this.engine.isActive();
        }
        return false;
    }

    public boolean isRunning() {
        if (this.engine != null) {
            return this.engine.isRunning();
        }
        return false;
    }

    public void shutdown() {
        if (this.engine != null) {
            this.engine.shutdown();
        }
    }

    /**
     * Returns 0 before the engine exists.
     */
    public int getStatus() {
        if (this.engine != null) {
            return this.engine.getStatus();
        }
        return 0;
    }

    public void setEnabled(boolean enable) {
        if (this.engine != null) {
            this.engine.setEnabled(enable);
        }
    }

    public void setMap(Map map) {
        if (this.engine != null) {
            this.engine.setMap(map);
        }
    }

    public void setGesture(MapGesture gesture) {
        if (this.engine != null) {
            this.engine.setGesture(gesture);
        }
    }

    public void setRoute(Route route) {
        if (this.engine != null) {
            this.engine.setRoute(route);
        }
    }

    public void applyRouteOptions(Route route, List<Pair<String, String>> options) {
        if (this.engine != null) {
            this.engine.applyRouteOptions(route, options);
        }
    }

    public void setPosition(String addressText, GeoCoordinate position) {
        if (this.engine != null) {
            this.engine.setPosition(addressText, position);
        }
    }

    public void setVoiceEnabled(boolean enable) {
        if (this.engine != null) {
            this.engine.setVoiceEnabled(enable);
        }
    }

    public void selectPlace(PlaceLink link) {
        if (this.engine != null) {
            this.engine.selectPlace(link);
        }
    }

    /**
     * true stores KILOMETER and false stores MILE, which isDistanceKilometers reads back; the call
     * is ignored before the engine exists.
     */
    public void setDistanceKilometers(boolean enable) {
        if (this.engine != null) {
            this.engine.setValue(Intention.Field.DISTANCE_MEASURE, enable ? Intention.Value.KILOMETER : Intention.Value.MILE);
        }
    }

    /**
     * Returns a new empty list before the engine exists, never null.
     */
    public List<Place> getPlacesForRoute(Route route) {
        if (this.engine != null) {
            return this.engine.getPlacesForRoute(route);
        }
        return new ArrayList<>();
    }

    public void setSampleRate(int mSec) {
        if (this.engine != null) {
            this.engine.setSampleRate(mSec);
        }
    }

    public void speak(String text) {
        if (this.engine != null) {
            this.engine.getSpeaker().speak(text);
        }
    }

    /**
     * Goes through positioning rather than learnAssociationNative, and returns false before
     * positioning exists.
     */
    public boolean learnAssociation(ArrayList<String> arrayList, Object requestKey) {
        if (this.positioning != null) {
            return this.positioning.learnAssociation(arrayList, requestKey);
        }
        return false;
    }

    /**
     * On the main thread the engine is updated at once. From any other thread the update is
     * posted, and the posted runnable reads engine again when it runs.
     */
    public void setContext(final Context context) {
        if (this.engine != null) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                this.engine.setContext(context);
            } else {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        NlpImpl.this.engine.setContext(context);
                    }
                });
            }
        }
    }

    /**
     * Each of the three search methods wraps its arguments in the matching PlaceQuery constructor
     * and hands the query to submitRequest.
     */
    public void searchByText(String text, ArrayList<PlaceLink> intentData) {
        PlaceQuery req = new PlaceQuery(text, intentData);
        submitRequest(req);
    }

    public void searchByCoordinate(GeoCoordinate coordinate, Address address) {
        PlaceQuery req = new PlaceQuery(coordinate, address);
        submitRequest(req);
    }

    public void searchByCategory(CategoryFilter cat, ArrayList<PlaceLink> results) {
        PlaceQuery req = new PlaceQuery(cat, results);
        submitRequest(req);
    }

    /**
     * Without an engine the request is dropped silently, and no search callback fires for it.
     */
    private void submitRequest(final PlaceQuery query) {
        if (this.engine == null) {
            return;
        }
        if (query != null) {
            query.getValue(Intention.Field.TARGET);
            query.getPlace();
        }
        // The engine is always called on the main looper's thread: directly when already there,
        // otherwise through UiThread.post.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.engine.submitRequest(query);
        } else {
            UiThread.post(new Runnable() {
                @Override
                public void run() {
                    NlpImpl.this.engine.submitRequest(query);
                }
            });
        }
    }

    /**
     * Each test is independent, so a listener implementing several interfaces lands in every
     * matching list. A listener matching none of them is not stored anywhere.
     */
    public void addListener(Nlp.ListenerBase listener) {
        if (listener instanceof Nlp.OnIntentListener) {
            addToList(this.intentListeners, listener);
        }
        if (listener instanceof Nlp.OnRouteListener) {
            addToList(this.routeListeners, listener);
        }
        if (listener instanceof Nlp.OnRouteResultsAddedListener) {
            addToList(this.routeResultsListeners, listener);
        }
        if (listener instanceof Nlp.OnSearchListener) {
            addToList(this.searchListeners, listener);
        }
        if (listener instanceof Nlp.OnCurrentAddressListener) {
            addToList(this.currentAddressListeners, listener);
        }
        if (listener instanceof Nlp.OnMapSchemeChangedListener) {
            addToList(this.mapSchemeListeners, listener);
        }
        if (listener instanceof Nlp.OnTrafficModeListener) {
            addToList(this.trafficListeners, listener);
        }
        if (listener instanceof Nlp.OnSpeedWarningSwitchListener) {
            addToList(this.speedWarningListeners, listener);
        }
        if (listener instanceof Nlp.OnSpeedListener) {
            addToList(this.speedListeners, listener);
        }
        if (listener instanceof Nlp.OnTravelDistanceListener) {
            addToList(this.travelDistanceListeners, listener);
        }
        if (listener instanceof Nlp.OnTravelTimeListener) {
            addToList(this.travelTimeListeners, listener);
        }
        if (listener instanceof Nlp.OnBatteryLevelListener) {
            addToList(this.batteryLevelListeners, listener);
        }
        if (listener instanceof Nlp.OnClearListener) {
            addToList(this.clearListeners, listener);
        }
        if (listener instanceof Nlp.OnCurrentTimeListener) {
            addToList(this.currentTimeListeners, listener);
        }
        if (listener instanceof ReadyListener) {
            addToList(this.readyListeners, listener);
        }
        if (listener instanceof Nlp.OnNavigationListener) {
            addToList(this.navigationListeners, listener);
        }
        if (listener instanceof Nlp.OnSendLocationListener) {
            addToList(this.sendLocationListeners, listener);
        }
        if (listener instanceof Nlp.OnSendSMSListener) {
            addToList(this.sendSmsListeners, listener);
        }
        if (listener instanceof Nlp.OnPlaceFocusChangedListener) {
            addToList(this.placeFocusListeners, listener);
        }
        if (listener instanceof Nlp.OnRemoveFromRouteListener) {
            addToList(this.removeFromRouteListeners, listener);
        }
        if (listener instanceof Nlp.OnParameterListener) {
            addToList(this.parameterListeners, listener);
        }
        if (listener instanceof Nlp.OnResetListener) {
            addToList(this.resetListeners, listener);
        }
        if (listener instanceof TextListener) {
            addToList(this.textListeners, listener);
        }
    }

    /**
     * Mirrors addListener: the listener is taken out of every list whose interface it implements.
     */
    public void removeListener(Nlp.ListenerBase listener) {
        if (listener instanceof Nlp.OnIntentListener) {
            removeFromList(this.intentListeners, listener);
        }
        if (listener instanceof Nlp.OnRouteListener) {
            removeFromList(this.routeListeners, listener);
        }
        if (listener instanceof Nlp.OnRouteResultsAddedListener) {
            removeFromList(this.routeResultsListeners, listener);
        }
        if (listener instanceof Nlp.OnSearchListener) {
            removeFromList(this.searchListeners, listener);
        }
        if (listener instanceof Nlp.OnCurrentAddressListener) {
            removeFromList(this.currentAddressListeners, listener);
        }
        if (listener instanceof Nlp.OnMapSchemeChangedListener) {
            removeFromList(this.mapSchemeListeners, listener);
        }
        if (listener instanceof Nlp.OnTrafficModeListener) {
            removeFromList(this.trafficListeners, listener);
        }
        if (listener instanceof Nlp.OnSpeedWarningSwitchListener) {
            removeFromList(this.speedWarningListeners, listener);
        }
        if (listener instanceof Nlp.OnSpeedListener) {
            removeFromList(this.speedListeners, listener);
        }
        if (listener instanceof Nlp.OnTravelDistanceListener) {
            removeFromList(this.travelDistanceListeners, listener);
        }
        if (listener instanceof Nlp.OnTravelTimeListener) {
            removeFromList(this.travelTimeListeners, listener);
        }
        if (listener instanceof Nlp.OnBatteryLevelListener) {
            removeFromList(this.batteryLevelListeners, listener);
        }
        if (listener instanceof Nlp.OnClearListener) {
            removeFromList(this.clearListeners, listener);
        }
        if (listener instanceof Nlp.OnCurrentTimeListener) {
            removeFromList(this.currentTimeListeners, listener);
        }
        if (listener instanceof ReadyListener) {
            removeFromList(this.readyListeners, listener);
        }
        if (listener instanceof Nlp.OnNavigationListener) {
            removeFromList(this.navigationListeners, listener);
        }
        if (listener instanceof Nlp.OnSendLocationListener) {
            removeFromList(this.sendLocationListeners, listener);
        }
        if (listener instanceof Nlp.OnSendSMSListener) {
            removeFromList(this.sendSmsListeners, listener);
        }
        if (listener instanceof Nlp.OnPlaceFocusChangedListener) {
            removeFromList(this.placeFocusListeners, listener);
        }
        if (listener instanceof Nlp.OnRemoveFromRouteListener) {
            removeFromList(this.removeFromRouteListeners, listener);
        }
        if (listener instanceof Nlp.OnParameterListener) {
            removeFromList(this.parameterListeners, listener);
        }
        if (listener instanceof Nlp.OnResetListener) {
            removeFromList(this.resetListeners, listener);
        }
        if (listener instanceof TextListener) {
            removeFromList(this.textListeners, listener);
        }
    }

    public static void setRegistry(Registry<Nlp, NlpImpl> reg) {
        registry = reg;
    }

    public void setDelay(int mSec) {
        if (this.engine != null) {
            this.engine.setDelay(mSec);
        }
    }

    /**
     * Logs at error level even when error is NONE. Returns without doing anything when there is
     * neither a direct listener nor a queued one.
     */
    public static void notifyInitListeners(final Error error, final Nlp.OnInitializationListener listener) {
        Logger.error("here_nlp", "error: %s", error);
        if (listener != null || !initListeners.isEmpty()) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // On the main thread the queued listeners are called first, in the order they were
                // added, the queue is cleared, and the direct listener is called last. For
                // example, two queued listeners and one direct listener give three
                // onComplete(error) calls in that order.
                for (Object initListener : initListeners) {
                    ((Nlp.OnInitializationListener) initListener).onComplete(error);
                }
                initListeners.clear();
                if (listener != null) {
                    listener.onComplete(error);
                    return;
                }
                return;
            }
            // From any other thread the same drain is posted, and the queue is read when the
            // runnable runs, so listeners queued in the meantime also receive this error.
            UiThread.post(new Runnable() {
                @Override
                public void run() {
                    Iterator<Object> it = initListeners.iterator();
                    while (it.hasNext()) {
                        Nlp.OnInitializationListener l = (Nlp.OnInitializationListener) it.next();
                        l.onComplete(error);
                    }
                    initListeners.clear();
                    if (listener != null) {
                        listener.onComplete(error);
                    }
                }
            });
        }
    }

    /**
     * Null lists or listeners are ignored. addIfAbsent compares with equals, so adding an equal
     * listener twice keeps a single entry.
     */
    private void addToList(CopyOnWriteArrayList<Nlp.ListenerBase> list, Nlp.ListenerBase listener) {
        if (list != null && listener != null) {
            synchronized (list) {
                list.addIfAbsent(listener);
            }
        }
    }

    /**
     * Null lists or listeners are ignored, and remove takes out the first entry equal to listener.
     */
    private void removeFromList(CopyOnWriteArrayList<Nlp.ListenerBase> list, Nlp.ListenerBase listener) {
        if (list != null && listener != null) {
            synchronized (this.mapSchemeListeners) {
                list.remove(listener);
            }
        }
    }

    /**
     * Every intent listener is called, even after one has answered. The result is the last
     * non-null reply in list order, so replies X, PROCEED, null give PROCEED, and no listeners at
     * all also give PROCEED.
     */
    private Nlp.Reply dispatchIntent(Intention intent) {
        Nlp.Reply eRet = Nlp.Reply.PROCEED;
        synchronized (this.intentListeners) {
            Iterator<Nlp.ListenerBase> it = this.intentListeners.iterator();
            while (it.hasNext()) {
                Nlp.ListenerBase base = it.next();
                Nlp.Reply ret = ((Nlp.OnIntentListener) base).onIntent(intent);
                if (ret != null) {
                    eRet = ret;
                }
            }
        }
        return eRet;
    }

    /**
     * Runs on the init thread with lock held. On success it returns NONE and leaves the state
     * alone. On failure it sets EError, clears instance and tells listener about the database
     * error.
     */
    private Error initResources(Context context, Nlp.OnInitializationListener listener) {
        Logger.verbose("here_nlp", "NlpImpl initResources");
        Error err = Error.NONE;
        if (!NlpResourceManager.init(context)) {
            err = Error.create(Error.FAILED, Strings.s_initErrorDatabase);
            s_state = State.EError;
            instance = null;
            notifyInitListeners(err, listener);
        }
        return err;
    }

    /**
     * This runs on the UI thread. The native object and engine are set up whether or not listener
     * is null. A non-null listener is queued, and initCompleteListener reports completion once the
     * engine says it is ready.
     */
    private void postInit(Context context, Map map, MapGesture gesture, CollectionProvider provider, SpeechToTextProvider speechToTextProvider, Nlp.OnInitializationListener listener) {
        Logger.verbose("here_nlp", "NlpImpl postInit");
        // Taking lock on the UI thread means this waits for any create call or init thread that
        // currently holds it.
        synchronized (lock) {
            Error initError = Error.NONE;
            // The native object is created before the engine, and the engine receives the static
            // instance, which on the normal path is this object.
            createNative(NlpUtils.getNativePath(context));
            this.engine = new NlpEngine(context, instance, map, provider, speechToTextProvider);
            if (this.engine != null) {
                // initCompleteListener is added before setListeners attaches readyHandler, so it
                // is already in readyListeners when the first ready event arrives.
                addListener(this.initCompleteListener);
                if (listener != null) {
                    initListeners.add(listener);
                }
                this.engine.setGesture(gesture);
                // positioning receives intentHandler here, after engine is assigned, since that
                // handler dereferences engine.
                this.positioning = new NlpPositioning(context, instance).setIntentHandler(this.intentHandler);
                setListeners();
            } else {
                initError = Error.create(Error.FAILED, Strings.s_initErrorFailed);
                s_state = State.EError;
                instance = null;
                notifyInitListeners(initError, listener);
            }
        }
    }

    /**
     * Passes straight through to notifyInitListeners, with the same drain order and thread
     * handling.
     */
    public static void notifyInitialized(Error error, Nlp.OnInitializationListener listener) {
        notifyInitListeners(error, listener);
    }
}
