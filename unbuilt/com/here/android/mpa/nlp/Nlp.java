package com.here.android.mpa.nlp;

import android.content.Context;
import android.util.Pair;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.CategoryFilter;
import com.here.android.mpa.search.PlaceLink;
import com.nokia.maps.Accessor;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.nlp.NlpImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Natural Language Processing.
 * <p>
 * The data processed by the following classes contains the public interface of the Nlp class:
 * <ul>
 * <li> com.here.android.mpa.search.PlaceLink
 * <li> com.here.android.mpa.search.Address
 * <li> com.here.android.mpa.routing.Route
 * <li> com.here.android.mpa.common.GeoCoordinate
 * </ul>
 * </p>
 *
 */
@HybridPlus
public final class Nlp {

    /**
     * Stays null until one of the init overloads runs. Every instance method below checks it first
     * and, before init, either does nothing or returns a fixed default, so early calls fail
     * silently rather than throwing.
     */
    public NlpImpl nlpImpl;

    /**
     * Private default constructor for Nlp.
     */
    private Nlp() {
    }

    static {
        // The accessor is registered in the static initializer, so it is in place as soon as this
        // class loads and before any instance exists. From then on NlpImpl reaches the wrapped
        // implementation only through getImpl.
        NlpImpl.setRegistry(new Accessor<Nlp, NlpImpl>() {
            @Override
            public NlpImpl get(Nlp obj) {
                // Delegates to the static getImpl so there is a single path from a Nlp to its
                // implementation.
                return getImpl(obj);
            }
        });
    }

    // Lazy-loading singleton holder
    public static class LazyHolder {
        /**
         * Initialization-on-demand holder. The JVM builds this instance the first time LazyHolder
         * is touched, which is the first getInstance call. Class loading guarantees it is created
         * once across threads, with no explicit locking.
         */
        public static final Nlp instance = new Nlp();
    }

    /**
     * Reads the field directly with no null check. A null argument throws NullPointerException,
     * and before init the result is null.
     */
    public static NlpImpl getImpl(Nlp nlp) {
        return nlp.nlpImpl;
    }

    /**
     * Listener invoked when NLP is prompted to query the battery level.
     *
     * @hide
     */
    public interface OnBatteryLevelListener extends ListenerBase {
        /**
         * Pass the current battery level to the application.
         *
         * @param error
         *            Returns the status.
         * @param level
         *            Returns the battery level.
         */
        public void onBatteryLevel(Error error, int level);
    }

    /**
     * Listener invoked when the focused place changes.
     *
     * @exclude
     */
    public interface OnPlaceFocusChangedListener extends ListenerBase {
        /**
         * Pass new place focus to the listener.
         *
         * @param place
         *            The place which is newly focused.
         */
        public void onPlaceFocusChanged(PlaceLink place);
    }

    /**
     * Listener to catch back-channel data regarding an intention.
     *
     * @exclude
     */
    public interface OnParameterListener extends ListenerBase {
        /**
         * Called when a new value was assigned to a specified field attached to the pending
         * intention.
         *
         * @param status
         *            Returns the processing status.
         * @param field
         *            Returns the field the value was assigned to.
         * @param value
         *            Returns the value that was assigned to the field.
         */
        public void onParameterChanged(Error status, Intention.Field field, Intention.Value value);
    }

    /**
     * Reply is returned by recognized intention listener.
     * <ul>
     * <li>PROCEED - done processing event and default action is executed.
     * <li>CONSUMED - done processing event and default action is not executed.
     * </ul>
     *
     * @hide
     */
    @HybridPlus
    public enum Reply {
        /**
         * Reply to stop event processing. Default action is executed.
         */
        PROCEED,

        /**
         * Reply to stop event processing. Default action is not executed.
         */
        CONSUMED
    }

    /**
     * Base interface for all other listeners.
     *
     */
    public interface ListenerBase {}

    /**
     * Listener to spoken intentions.
     * <br>
     * NLP interprets the user's utterance and transfers intentions and their related arguments.
     */
    public interface OnIntentListener extends ListenerBase {
        /**
         * Pass the intention to the calling listener. Default action will be executed or not
         * depending on the returned reply.
         *
         * @param intention
         *            The recognized intention.
         * @return PROCEED to execute default actions, CONSUMED to prevent default actions
         */
        public Reply onIntent(Intention intention);
    }

    /**
     * Listener for changes in the map color scheme.
     *
     * @exclude
     */
    public interface OnMapSchemeChangedListener extends ListenerBase {
        /**
         * Called when a change in map color scheme is applied.
         *
         * @param scheme
         *            The name of the new color scheme.
         */
        public void onMapSchemeChanged(String scheme);
    }

    /**
     * Listener invoked for route calculations. The result will be passed using this listener.
     */
    public interface OnRouteListener extends ListenerBase {
        /**
         * Pass route calculation result to listener.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param status
         *            Status of the calculation.
         * @param route
         *            The calculated route.
         * @param places
         *            A com.here.android.mpa.nlp.Place object list related to the route.
         * @param logStr
         *            Log message.
         * @param wpRoutes
         *            Routes for the waypoints.
         */
        public void onComplete(Error status, Route route, List<Place> places,
                String logStr, List<Route> wpRoutes);

        /**
         * Informs that the route calculation has started.
         */
        public void onStart();
    }

    /**
     * Listener invoked when NLP triggers a search for places. The result will be passed using
     * this listener.
     */
    public interface OnSearchListener extends ListenerBase {
        /**
         * Pass a category search to the listener.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param filter
         *            The category of places to search for.
         * @param fromBoundingBox
         *            The bounding box to search in.
         */
        public void onStart(CategoryFilter filter, GeoBoundingBox fromBoundingBox);

        /**
         * Pass a text search to the listener.
         *
         * @param keyword
         *            The search keyword to search by.
         * @param fromBoundingBox
         *            The bounding box to search in.
         */
        public void onStart(String keyword, GeoBoundingBox fromBoundingBox);

        /**
         * Pass a coordinate search to the listener.
         *
         * @param coordinate
         *            The coordinate to search around.
         */
        public void onStart(GeoCoordinate coordinate);

        /**
         * Pass obtained search results to the listener.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param status
         *            Status of the search.
         * @param message
         *            Result message.
         * @param requestedId
         *            The id of the request.
         * @param kpvParams
         *            Parameters related to the search.
         * @param results
         *            The results.
         */
        public void onComplete(Error status,
                String message, String requestedId, String kpvParams, List<PlaceLink> results);
    }

    /**
     * Listener invoked when NLP is prompted to query the current address.
     *
     * @exclude
     */
    public interface OnCurrentAddressListener extends ListenerBase {
        /**
         * Pass the current address to the calling listener.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param status
         *          The status of the query.
         * @param currentAddress
         *          The address.
         */
        public void onCurrentAddress(Error status, Address currentAddress);
    }

    /**
     * Listener invoked when NLP is prompted to query the current speed.
     *
     * @exclude
     */
    public interface OnSpeedListener extends ListenerBase {
        /**
         * Pass the current speed to the calling listener.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param status
         *            The status of the query.
         * @param currentSpeed
         *            The speed passed to the listener.
         */
        public void onSpeed(Error status, int currentSpeed);
    }

    /**
     * Listener invoked when NLP is prompted to query the current SpeedWarningSwitch.
     *
     * @exclude
     */
    public interface OnSpeedWarningSwitchListener extends ListenerBase {
        /**
         * Inform the calling listener about the current SpeedWarningSwitch.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param status
         *            The status of the query.
         * @param currentSpeedWarningSwitch
         *            Returns the current SpeedWarningSwitch.
         */
        public void onSpeedWarningSwitch(Error status, boolean currentSpeedWarningSwitch);
    }

    /**
     * Listener invoked when NLP is prompted to send a location.
     *
     * @exclude
     */
    public interface OnSendLocationListener extends ListenerBase {
        /**
         * Pass the location to be sent to the calling listener.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param status
         *            Returns the status.
         * @param location
         *            The coordinate.
         * @param address
         *            The address.
         */
        public void onSendLocation(Error status, GeoCoordinate location, String address);
    }

    /**
     * Listener invoked when NLP is prompted to send a message.
     *
     * @exclude
     */
    public interface OnSendSMSListener extends ListenerBase {
        /**
         * Pass the message to be sent to the calling listener.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param status
         *            Returns the status.
         * @param message
         *            The smsMessage.
         * @param sender
         *            The sender.
         */
        public void onSendSMS(Error status, String message, String sender);
    }

    /**
     * Listener invoked when NLP is prompted to return the current time.
     *
     * @exclude
     */
    public interface OnCurrentTimeListener extends ListenerBase {
        /**
         * Pass the current time to the calling listener.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param status
         *            The status of the query.
         * @param currentTime
         *            The current time.
         */
        public void onCurrentTime(Error status, String currentTime);
    }

    /**
     * Listener invoked when NLP is prompted to clear data.
     *
     * @exclude
     */
    public interface OnClearListener extends ListenerBase {
        /**
         * Reset the list of found places on the calling listener.
         * <br>
         * Note: has to be called from UI thread if applicable.
         */
        public void onClear(List<PlaceLink> places);

        /**
         * Pass the route to be cleared to the calling listener.
         *
         * @param route
         *            The route to be cleared.
         */
        public void onClear(Route route);

        /**
         * Informs user on clearing, so the appropriate data can be cleared on the calling listener.
         * <br>
         * Note: has to be called from UI thread if applicable.
         */
        public void onClear();
    }

    /**
     * Listener invoked when NLP is prompted to remove a destination from the route.
     */
    public interface OnRemoveFromRouteListener extends ListenerBase {
        /**
         * Pass place to be removed to the listener.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param placeLinkToBeRemoved
         *            The place to be removed.
         */
        public void onRemovedFromRoute(Error status, PlaceLink placeLinkToBeRemoved);
    }

    /**
     * Listener invoked when NLP is prompted to reset.
     */
    public interface OnResetListener extends ListenerBase {
        /**
         * Inform the calling listener about the reset.
         * <br>
         * Note: has to be called from UI thread if applicable.
         */
        public void onComplete();
    }

    /**
     * Listener invoked when NLP is prompted to start a navigation context.
     *
     * @exclude
     */
    public interface OnNavigationListener extends ListenerBase {
        /**
         * Tell the calling listener to start the process.
         *
         * @param status
         *            The status of the query.
         * @param route
         *            The routes.
         * @param description
         *            The destination.
         * @param places
         *            A place list containing the corresponding places to the description.
         */
        public void onStart(Error status, List<Route> route, String description, List<Place> places);

        /**
         * Tell the calling listener to stop the process.
         */
        public void onStop();
    }

    /**
     * Listener invoked when route results are added.
     *
     * @exclude
     */
    public interface OnRouteResultsAddedListener extends ListenerBase {
        /**
         * Pass the route to the listener.
         * <br>
         * Note: has to be called from UI thread if applicable,
         *
         * @param status
         *            The status of the query.
         * @param preferredRoute
         *            The route.
         */
        public void onRouteResultsAdded(Error status, Route preferredRoute);

    }

    /**
     * Listener invoked when NLP is prompted to change the traffic mode.
     *
     * @exclude
     */
    public interface OnTrafficModeListener extends ListenerBase {
        /**
         * Inform the calling listener about the traffic mode.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param status
         *            The status of the query.
         * @param considerDuration
         *            The traffic flag passed to the listener.
         * @param mode
         *            The mode.
         */
        public void onTrafficMode(Error status, boolean considerDuration, String mode);
    }

    /**
     * Listener invoked when NLP is prompted to query the travel time.
     *
     * @exclude
     */
    public interface OnTravelTimeListener extends ListenerBase {
        /**
         * Inform the calling listener about the travel time.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param status
         *            The status of the query.
         * @param mode
         *            The place to start from.
         * @param destination
         *            The destination.
         * @param time
         *            Passes time to the listener.
         */
        public void onTravelTime(Error status, Place mode, Place destination, int time);
    }

    /**
     * Listener invoked when NLP is prompted to query the travel distance.
     *
     * @exclude
     */
    public interface OnTravelDistanceListener extends ListenerBase {
        /**
         * Let the application know about the travel distance.
         * <br>
         * Note: has to be called from UI thread if applicable.
         *
         * @param status
         *            The status of the query.
         * @param mode
         *            The place to start from.
         * @param destination
         *            The destination.
         * @param distance
         *            Passes distance to the listener.
         */
        public void onTravelDistance(Error status, Place mode, Place destination, int distance);
    }

    /**
     * The initialize-listener interface used by Nlp.init().
     *
     * @see Nlp#init(Context, Map, MapGesture, CollectionProvider, SpeechToTextProvider,
     * OnInitializationListener).
     */
    @HybridPlus
    public interface OnInitializationListener {

        /**
         * Called after the initialize operation has been completed.
         *
         * @param error
         *            The initialization status.
         */
        public void onComplete(Error error);
    }

    /**
     * Returns the singleton instance of Nlp.
     *
     * @return instance of {@link Nlp}.
     *
     * @see Nlp#init(Context, Map, MapGesture, CollectionProvider, SpeechToTextProvider,
     * OnInitializationListener).
     */
    @HybridPlus
    public static Nlp getInstance() {
        // Always returns the same object. Getting it does not initialize NLP; init still has to be
        // called on it.
        return LazyHolder.instance;
    }

    /**
     * Indicates whether or not initialization has completed. This method should be used to verify
     * if NLP component is initialized.
     *
     * @return true if component has been initialized, false otherwise.
     */
    @HybridPlus
    public static boolean isInitialized() {
        // Checks the static state held by NlpImpl and does not look at this instance's nlpImpl
        // field.
        return (NlpImpl.getState() == NlpImpl.State.EInitialized);
    }

    /**
     * Register a listener implementing one or more listener interfaces.
     *
     * @param listener
     *            The listener to register.
     */
    public void addListener(ListenerBase listener) {
        // Before init the listener is dropped, not queued, so it must be added again once init has
        // run.
        if (nlpImpl != null) {
            nlpImpl.addListener(listener);
        }
    }

    /**
     * Returns places recognized by NLP in the Route, or null if NLP is not initialized.
     */
    public List<Place> getRoutePlaces(Route route) {
        // Before init this returns null rather than an empty list, so callers must handle null.
        return nlpImpl != null ? nlpImpl.getPlacesForRoute(route) : null;
    }

    /**
     * Returns the speech volume, or 10 if NLP is not initialized.
     */
    public int getSpeechVolume() {
        // Before init the result is the fixed value 10. After init it is whatever getStatus
        // returns.
        int level = 10;
        if (nlpImpl != null) {
            level = nlpImpl.getStatus();
        }
        return level;
    }

    /**
     * Initializes the Nlp instance using the map and map gesture handler of a map fragment.
     * <p>
     * Your {@link OnInitializationListener} implementation will be called when the initialize
     * operation has been completed.
     *
     * @param context
     *            The android application context.
     * @param mapFragment
     *            {@link com.here.android.mpa.mapping.MapFragment} providing the map and map
     *            gesture handler. Can be null.
     * @param sttProv
     *            {@link com.here.android.mpa.nlp.CollectionProvider} to use.
     * @param ctpProv
     *            {@link com.here.android.mpa.nlp.SpeechToTextProvider} to convert user speech to
     *            text.
     * @param listener
     *            {@link com.here.android.mpa.nlp.Nlp.OnInitializationListener} to notify the
     *            caller once the operation has been performed.
     */
    public void init(Context context,
                     MapFragment mapFragment,
                     CollectionProvider sttProv,
                     SpeechToTextProvider ctpProv,
                     final OnInitializationListener listener) {
        // With a null fragment both values stay null, and the other overload is called with a null
        // map and gesture, which that overload's documentation allows.
        Map map = null;
        MapGesture gesture = null;
        if (mapFragment != null) {
            map = mapFragment.getMap();
            gesture = mapFragment.getMapGesture();
        }
        init(context, map, gesture, sttProv, ctpProv, listener);
    }

    /**
     * Initializes the Nlp instance with the given map and map gesture handler.
     *
     * @param context
     *            The android application context.
     * @param map
     *            The map to use. Can be null.
     * @param gesture
     *            The map gesture handler to use. Can be null.
     * @param sttProv
     *            {@link com.here.android.mpa.nlp.CollectionProvider} to use.
     * @param ctpProv
     *            {@link com.here.android.mpa.nlp.SpeechToTextProvider} to convert user speech to
     *            text.
     * @param listener
     *            {@link com.here.android.mpa.nlp.Nlp.OnInitializationListener} to notify the
     *            caller once the operation has been performed.
     */
    public void init(Context context,
                     Map map,
                     MapGesture gesture,
                     CollectionProvider sttProv,
                     SpeechToTextProvider ctpProv,
                     OnInitializationListener listener) {
        // Each call replaces the implementation held here. Listeners and settings applied through
        // the earlier one are not carried over by this class.
        nlpImpl = NlpImpl.create(context, map, gesture, sttProv, ctpProv, listener);
    }

    /**
     * Return true if NLP is allowed to use the current location of the device.
     */
    public boolean isLocationTrackingEnabled() {
        // Before init this reports true.
        boolean enabled = true;
        if (nlpImpl != null) {
            enabled = nlpImpl.isEnabled();
        }
        return enabled;
    }

    /**
     * Return true, if the application uses kilometers and meters terms for distance. Otherwise
     * miles and yards. Default value is true.
     */
    public boolean isMetricSystemEnabled() {
        // Before init this reports true, matching the documented default of metric units.
        boolean metric = true;
        if (nlpImpl != null) {
            metric = nlpImpl.isDistanceKilometers();
        }
        return metric;
    }

    /**
     * Return true if NLP is allowed to use the on-line search to deduce search results for your
     * queries.
     */
    public boolean isOnlineDeductionEnabled() {
        // Before init this reports true.
        boolean locationAvailable = true;
        if (nlpImpl != null) {
            locationAvailable = nlpImpl.isLocationAvailable();
        }
        return locationAvailable;
    }

    /**
     * Returns true if repeat-after-me functionality is activated.
     * <p/>
     * Repeat-after-me can be enabled/disabled using {@link #setRepeatAfterMeEnabled(boolean)}.
     *
     * @return true if repeat-after-me functionality is activated.
     */
    public boolean isRepeatAfterMeEnabled() {
        // Before init this reports false.
        boolean val = false;
        if (nlpImpl != null) {
            val = nlpImpl.isRunning();
        }
        return val;
    }

    /**
     * Returns true if talkback is activated.
     * <p/>
     * Talkback can be enabled/disabled using {@link #setTalkBackEnabled(boolean)}.
     *
     * @return true if talkback functionality is activated.
     */
    public boolean isTalkBackEnabled() {
        // Before init this reports false.
        boolean val = false;
        if (nlpImpl != null) {
            val = nlpImpl.isActive();
        }
        return val;
    }

    /**
     * Pauses NLP.
     *
     * @see #resume(Context).
     */
    public void pause() {
        // Does nothing before init, so a later resume has nothing to undo.
        if (nlpImpl != null) {
            nlpImpl.pauseEngine();
        }
    }

    /**
     * Unregister a listener implementing one or more listener interfaces that was registered
     * with the addListener method.
     *
     * @param listener The listener to unregister.
     */
    public void removeListener(ListenerBase listener) {
        // Does nothing before init. A listener passed to addListener before init was never
        // registered anyway.
        if (nlpImpl != null) {
            nlpImpl.removeListener(listener);
        }
    }

    /**
     * Clear data, to start from a clean state.
     *
     */
    public void reset() {
        if (nlpImpl != null) {
            nlpImpl.resumeEngine();
        }
    }

    /**
     * Resumes NLP.
     *
     * @see #pause().
     */
    public void resume(Context context) {
        // The context given here is handed on to the implementation, so the newest one is what it
        // uses after resuming.
        if (nlpImpl != null) {
            nlpImpl.setContext(context);
        }
    }

    /**
     * Sets the focus of natural language processing to a new place.
     */
    public void setFocusToPlace(int index) {
        if (nlpImpl != null) {
            nlpImpl.setSampleRate(index);
        }
    }

    /**
     * Sets the focus of natural language processing to a new place.
     */
    public void setFocusToPlace(PlaceLink place) {
        if (nlpImpl != null) {
            nlpImpl.selectPlace(place);
        }
    }

    /**
     * Sets the focus of natural language processing to a new place.
     */
    public void setFocusToPlace(String place, GeoCoordinate pos) {
        if (nlpImpl != null) {
            nlpImpl.setPosition(place, pos);
        }
    }

    /**
     * Enable or disable the use of the current location of the device.
     */
    public void setLocationTrackingEnabled(boolean enabled) {
        if (nlpImpl != null) {
            nlpImpl.setEnabled(enabled);
        }
    }

    /**
     * Sets the map used in the application.
     */
    public void setMap(Map map) {
        if (nlpImpl != null) {
            nlpImpl.setMap(map);
        }
    }

    /**
     * Sets the map fragment to be used in the application. This will internally set the map and
     * map gesture handler of the fragment. A null fragment is ignored.
     */
    public void setMapFragment(MapFragment fragment) {
        // When the fragment is null, both setters are skipped and the previous map and gesture
        // stay in place. setMap(null), by contrast, passes the null on.
        if (nlpImpl != null && fragment != null) {
            // The map is set before the gesture handler, the same order the fragment overload of
            // init reads them.
            nlpImpl.setMap(fragment.getMap());
            nlpImpl.setGesture(fragment.getMapGesture());
        }
    }

    /**
     * Sets the map gesture handler.
     */
    public void setMapGesture(MapGesture gesture) {
        if (nlpImpl != null) {
            nlpImpl.setGesture(gesture);
        }
    }

    /**
     * Set using kilometers or miles.
     */
    public void setMetricSystemEnabled(boolean enabled) {
        if (nlpImpl != null) {
            nlpImpl.setDistanceKilometers(enabled);
        }
    }

    /**
     * Enable or disable the online search feature.
     *
     */
    public void setOnlineDeductionEnabled(boolean enabled) {
        if (nlpImpl != null) {
            nlpImpl.setPositioningEnabled(enabled);
        }
    }

    /**
     * Sets the preferred route.
     *
     * @param route
     *            The preferred route to navigate the user along.
     */
    public void setPreferredRoute(Route route) {
        if (nlpImpl != null) {
            nlpImpl.setRoute(route);
        }
    }

    /**
     * Enables or disables repeat-after-me functionality.
     * <p/>
     * Applications can check if repeat-after-me is activated using
     * {@link #isRepeatAfterMeEnabled()}.
     *
     * @param enable Flag to enable.
     */
    public void setRepeatAfterMeEnabled(boolean enable) {
        if (nlpImpl != null) {
            nlpImpl.setGuidanceEnabled(enable);
        }
    }

    /**
     * Replace the previously set navigation results with these.
     *
     * @param route
     *            The route and intermediate routes of this route.
     * @param options
     *            The options in which the route was finally calculated.
     */
    public void setRouteResult(Route route, List<Pair<String, String>> options) {
        // The options are passed as string key/value pairs and are not inspected here.
        if (nlpImpl != null) {
            nlpImpl.applyRouteOptions(route, options);
        }
    }

    /**
     * Replace the previously set search results with these.
     *
     * @param filter
     *            The category the search was conducted with.
     * @param searchResults
     *            The search results.
     */
    public void setSearchResults(CategoryFilter filter, ArrayList<PlaceLink> searchResults) {
        if (nlpImpl != null) {
            nlpImpl.searchByCategory(filter, searchResults);
        }
    }

    /**
     * Replace the previously set search results with these.
     *
     * @param position
     *            The position the search was conducted for.
     * @param searchResult
     *            The address found for the position.
     */
    public void setSearchResults(GeoCoordinate position, Address searchResult) {
        if (nlpImpl != null) {
            nlpImpl.searchByCoordinate(position, searchResult);
        }
    }

    /**
     * Replace the previously set search results with these.
     *
     * @param searchTerm
     *            The keywords the search was conducted with.
     * @param searchResults
     *            The search results.
     */
    public void setSearchResults(String searchTerm, ArrayList<PlaceLink> searchResults) {
        if (nlpImpl != null) {
            nlpImpl.searchByText(searchTerm, searchResults);
        }
    }

    /**
     * Sets the speech volume.
     */
    public void setSpeechVolume(int volume) {
        if (nlpImpl != null) {
            nlpImpl.setDelay(volume);
        }
    }

    /**
     * Enable or disable talkback.
     */
    public void setTalkBackEnabled(boolean enabled) {
        if (nlpImpl != null) {
            nlpImpl.setVoiceEnabled(enabled);
        }
    }

    /**
     * Speaks the given text.
     *
     * @param response
     *            The text to speak.
     */
    public void speak(String response) {
        if (nlpImpl != null) {
            nlpImpl.speak(response);
        }
    }

    /**
     * Starts listening for spoken instructions.
     *
     * @see #stopListening()
     */
    public void startListening() {
        if (nlpImpl != null) {
            nlpImpl.refresh();
        }
    }

    /**
     * Stops listening for spoken instructions.
     */
    public void stopListening() {
        if (nlpImpl != null) {
            nlpImpl.shutdown();
        }
    }

    /**
     * Passes a text statement to NLP for interpretation.
     *
     * @param statement
     *            The statement to interpret.
     * @return false if NLP is not initialized or the statement is null, otherwise the result of
     *         the interpretation.
     */
    public boolean understand(String statement) {
        boolean understand = false;
        // A null statement, or a call before init, returns false without reaching the
        // implementation.
        if (nlpImpl != null && statement != null) {
            // The implementation takes a list of statements, so the single statement is wrapped in
            // a one-element list.
            ArrayList<String> wis = new ArrayList<String>();
            wis.add(statement);
            // The second argument is always null from this entry point.
            understand = nlpImpl.learnAssociation(wis, null);
        }
        return understand;
    }

}
