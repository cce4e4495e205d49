/*
 * Plans routes from an origin place query to an optional destination query, with one route session
 * for each origin/destination waypoint pair, all calculated together. Setters compare new values
 * against the current route, and most mark the calculation dirty. calculate runs only when it is
 * dirty, registered, has a valid start stopover and has origin waypoints. Sessions report back
 * through completionListener; when the number finished equals the number of sessions, the
 * calculation unregisters, sorts the sessions and notifies listeners. A static registry, locked on
 * itself, decides whether completions still count. Callers then pick a result with selectRoute or
 * selectByIntention.
 */
package com.nokia.maps.nlp;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.nlp.Intention;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.nokia.maps.EventDispatcher;
import com.nokia.maps.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteCalculation {
    /**
     * Live calculations. Every constructor adds itself; a calculation absent from the list ignores
     * completion events. Accessed under synchronized(instances).
     */
    public static volatile ArrayList<RouteCalculation> instances = new ArrayList<>();

    /**
     * One session per origin/destination pair; after completion they are sorted so sessions with a
     * route come first.
     */
    public final List<NlpRouteSession> routes;

    public PlaceQuery origin;
    public PlaceQuery destination;
    /**
     * Origin given to every new session; calculate requires it to be a valid result.
     */
    public Waypoint startStopover;

    /**
     * Sessions that have reported in the current run; resetState sets it back to 0.
     */
    public int completedCount;
    /**
     * Set when an input changes; calculate refuses to run without it, and resetState clears it.
     */
    public boolean dirty;
    public volatile boolean calculating;

    /**
     * Session this calculation was built from, if any. Setters skip values it already has, and its
     * waypoints are copied into every new session.
     */
    public NlpRouteSession currentRoute;
    public boolean alternate;
    public RouteOptions.TransportMode transportMode;
    public Route.TrafficPenaltyMode trafficPenalty;
    public RouteOptions.Type transportType;
    public int id;
    /**
     * -1 means no explicit choice; getSelectedIndex then reports 0.
     */
    public int selectedIndex;

    public final EventDispatcher listeners;
    public final EventDispatcher startListeners;
    /**
     * Runs once per finished session, or once directly when startCalculation reuses the current
     * route. Events after the calculation left the registry are ignored. For example, with 3
     * sessions the third call brings completedCount to 3, which unregisters, sorts and dispatches
     * with that event's data.
     */
    public final EventDispatcher.Listener completionListener = new EventDispatcher.Listener() {
        @Override
        public boolean onEvent(Object sender, Object data) {
            if (isRemoved()) return false;

            synchronized (RouteCalculation.this) {
                completedCount++;

                if (sender != null) {
                    final NlpRouteSession cur = (NlpRouteSession) sender;
                    // The listener is detached so this session cannot report again.
                    cur.removeListener(completionListener);
                    cur.hasRoute();
                }

                // All segments finished: publish the sorted result
                if (completedCount == routes.size()) {
                    // Unregistering first makes any later event from this run fail the isRemoved
                    // check.
                    RouteCalculation.this.unregister();
                    RouteCalculation.this.sortAndUpdate();
                    if (NlpUtils.isValidQuery(RouteCalculation.this.getSelectedRoute())) {
                        RouteCalculation.this.getSelectedRoute().logRouteState();
                    }
                    RouteCalculation.this.listeners.dispatch((Object)RouteCalculation.this, data);
                }
            }

            return false;
        }

    };

    /**
     * Sessions without a route sort last. Among routed ones, a smaller edit distance between the
     * session's destination title and the origin title comes first. Ties go to the shorter
     * duration. Equal durations, or a duration of -1 on either side, compare as equal.
     */
    public final Comparator<NlpRouteSession> routeComparator = new java.util.Comparator<NlpRouteSession>() {
        @Override
        public int compare(NlpRouteSession s1, NlpRouteSession s2) {
            if (!s1.hasRoute() && !s2.hasRoute()) return 0;
            if (!s1.hasRoute())  return 1;
            if (!s2.hasRoute())  return -1;


            int dist1 = NlpUtils
                    .levenshteinDistance(s1.getDestination().getTitle(), origin.getTitle());
            int dist2 = NlpUtils
                    .levenshteinDistance(s2.getDestination().getTitle(), origin.getTitle());

            if (dist1 < dist2)
                return -1;
            else if (dist1 > dist2)
                return 1;

            if (s1.getDuration(268435455) != s2.getDuration(268435455)
                    && s1.getDuration(268435455) != -1 && s2.getDuration(268435455) != -1) {
                return s1.getDuration(268435455) < s2.getDuration(268435455) ? -1 : 1;
            }
            else {
                return  0;
            }
        }
    };

    /**
     * Takes the next value of the shared counter and adds this calculation to the registry.
     */
    private void assignId() {
        id = IdCounter.counter.incrementAndGet();
        register();
    }

    /**
     * Builds the session for start to end and adds it to routes before anything is calculated, so
     * the completion count can later match routes.size(). The session takes this calculation's
     * type, penalty, mode and start stopover. With alternate set, the waypoint order is optimized;
     * otherwise moveWaypoint(end, start) is applied.
     */
    private void addRouteSegment(Waypoint start, Waypoint end) {
        final NlpRouteSession wrapper = new NlpRouteSession();
        routes.add(wrapper);

        wrapper.addListener(completionListener)
                .setRouteType(transportType)
                .setTrafficPenaltyMode(trafficPenalty)
                .setTransportMode(transportMode)
                .setOrigin(startStopover);

        // The current route's waypoints are copied in before start and end are added.
        copyManeuvers(currentRoute, wrapper);
        wrapper.addWaypoint(start);

        if (end != null) wrapper.appendWaypoint(end);

        if (alternate) {
            wrapper.optimizeWaypointOrder();
        } else {
            wrapper.moveWaypoint(end, start);
        }
    }

    /**
     * Copies src's first getWaypointCount() list entries into dest; a null on either side does
     * nothing.
     */
    private void copyManeuvers(NlpRouteSession src, NlpRouteSession dest) {
        if (src == null || dest == null) return;
        final ArrayList<Waypoint> list = src.getWaypointList();
        for (int i = 0; i < src.getWaypointCount(); i++) {
            dest.addWaypoint(list.get(i));
        }
    }

    private void startCalculation() {
        // Reuse the current route when it is the only and equivalent candidate
        if (NlpUtils.isValidQuery(currentRoute)
            && routes.size() == 1
            && routes.get(0).isEquivalentTo(currentRoute)) {

            routes.clear();
            routes.add(currentRoute);
            // Completion is driven synchronously here, so listeners fire before calculate returns,
            // and start listeners are not told.
            completionListener.onEvent(currentRoute, null);
        }
        else {
            Log2.info("here_nlp", "*** Start routes calculation::");
            // Start listeners hear of the run before any session begins; each session then
            // calculates with this calculation's mode and type.
            startListeners.dispatch(null, null);

            for (NlpRouteSession wr : routes) {
                wr.logRouteState();
                wr.calculateRoute(transportMode, transportType);
            }
        }
    }

    /**
     * Only logs each session's state; nothing is changed.
     */
    private synchronized void resetRoutes() {
        for (NlpRouteSession wr : routes) {
            wr.logRouteState();
        }
    }

    /**
     * Sorts with routeComparator, then rebuilds the origin query's waypoints from the sessions'
     * destinations in the new order. For example, sessions to X (no route) and Y (routed) become
     * [Y, X], and origin's waypoints become Y, X.
     */
    private void sortAndUpdate() {
        if (routes == null) return;

        synchronized (routes) {
            Collections.sort(routes, routeComparator);
        }
        origin.getWaypoints().clear();

        for (NlpRouteSession r : routes)
            origin.addWaypoint(r.getDestination());
    }

    public boolean isPrimaryRoute() {
        // Compares object identity with the first session, as happens when startCalculation reuses
        // the current route.
        return NlpUtils.isValidItem(this) && currentRoute == routes.get(0);
    }

    public RouteCalculation() {
        completedCount = 0;
        dirty = false;
        currentRoute = null;
        calculating = false;
        listeners = new EventDispatcher();
        startListeners = new EventDispatcher();
        alternate = false;
        transportMode = RouteOptions.TransportMode.CAR;
        trafficPenalty = Route.TrafficPenaltyMode.DISABLED;
        transportType = Settings.s_defaultTransportType;
        routes = new ArrayList<>();
        origin = null;
        destination = null;
        startStopover = null;
        id = 0;
        selectedIndex = -1;

        assignId();
    }

    public RouteCalculation(NlpRouteSession rw) {
        completedCount = 0;
        dirty = false;
        currentRoute = null;
        calculating = false;
        listeners = new EventDispatcher();
        startListeners = new EventDispatcher();
        alternate = false;
        transportMode = RouteOptions.TransportMode.CAR;
        trafficPenalty = Route.TrafficPenaltyMode.DISABLED;
        transportType = Settings.s_defaultTransportType;
        routes = new ArrayList<>();
        origin = null;
        destination = null;
        startStopover = null;
        id = 0;
        selectedIndex = -1;

        assignId();

        if (rw != null) {
            setStartStopover(rw.getOrigin());
            origin = rw.getDestinationQuery();
            currentRoute = rw;
        }
    }

    /**
     * Registry membership is the liveness test; checked under the registry's lock.
     */
    public boolean isRemoved() {
        synchronized (RouteCalculation.instances) {
            return !RouteCalculation.instances.contains(this);
        }
    }

    public synchronized boolean hasNoRoutes() {
        return routes.isEmpty();
    }

    /**
     * True if any session has a route; false for an empty list.
     */
    public boolean hasValidRoute() {
        if (routes.isEmpty()) return false;

        for (NlpRouteSession r : routes) {
            if (r.hasRoute()) return true;
        }

        return false;
    }

    /**
     * Only leaves the registry; sessions keep running, but completionListener then ignores their
     * events.
     */
    public synchronized void cancel() {
        unregister();
    }

    public boolean unregister() {
        synchronized (RouteCalculation.instances) {
            return RouteCalculation.instances.remove(this);
        }
    }

    public int getRouteCount() {
        synchronized (routes) {
            return routes.size();
        }
    }

    /**
     * Builds one session per pair, for example 2 origin × 3 destination waypoints gives 6
     * sessions. Without a valid destination there is one session per origin waypoint. A failed
     * precondition also unregisters, so later calls return false until register is called again.
     */
    public synchronized boolean calculate() {
        if (!dirty || isRemoved() || !NlpUtils.isValidResult(startStopover) || !NlpUtils.isValidCandidate(origin) || !origin.hasWaypoints()) {
            unregister();
            return false;
        }

        // Cancels and drops the previous run's sessions and clears dirty and the count before new
        // sessions are added.
        resetState();

        for (final Waypoint w1 : origin.getWaypoints()) {
            if (NlpUtils.isValidCandidate(destination)) {
                for (final Waypoint w2 : destination.getWaypoints()) {
                    addRouteSegment(w1, w2);
                }
            }
            else {
                addRouteSegment(w1, null);
            }
        }

        startCalculation();

        return true;
    }

    public boolean hasSelection() {
        return selectedIndex != -1;
    }

    /**
     * Copies the registry under its lock, resets each calculation outside that lock, then removes
     * exactly the copied entries, so calculations registered in between stay.
     */
    public static void cancelAll() {
        final ArrayList<RouteCalculation> snapshot;
        synchronized (RouteCalculation.instances) {
            snapshot = new ArrayList<>(instances);
        }
        for (final RouteCalculation r : snapshot) {
            r.resetState();
        }
        synchronized (RouteCalculation.instances) {
            instances.removeAll(snapshot);
        }
    }

    public static int incrementCompletedCount(RouteCalculation calculation) {
        // Returns the count from before the increment.
        return calculation.completedCount++;
    }

    public RouteCalculation setTransportType(RouteOptions.Type value) {
        // Does nothing when the current route already uses this type; otherwise stores it and
        // marks dirty.
        if (currentRoute != null && currentRoute.getRouteType() == value) return this;
        dirty = true;
        transportType = value;
        return this;
    }

    /**
     * Fires start listeners, then detaches and cancels every session before emptying the list;
     * calculating is true only during this teardown. Detaching first keeps a cancelled session
     * from counting toward completion.
     */
    public synchronized void resetState() {
        startListeners.fire((Object)this);
        calculating = true;

        for (final NlpRouteSession r : routes) {
            r.removeListener(completionListener);
            r.cancelCalculation();
        }
        synchronized (routes) {
            routes.clear();
        }

        calculating = false;
        completedCount = 0;
        dirty = false;
    }

    public static boolean isCalculating(RouteCalculation calculation) {
        return calculation.calculating;
    }

    public static void sortRoutes(RouteCalculation routeCalculation) {
        routeCalculation.sortAndUpdate();
    }

    public static EventDispatcher.Listener getCompletionListener(RouteCalculation routeCalculation) {
        return routeCalculation.completionListener;
    }

    public static int getCompletedCount(RouteCalculation routeCalculation) {
        return routeCalculation.completedCount;
    }

    public static List getRoutes(RouteCalculation routeCalculation) {
        return routeCalculation.routes;
    }

    public static PlaceQuery getOrigin(RouteCalculation routeCalculation) {
        return routeCalculation.origin;
    }

    public synchronized int getSelectedIndex() {
        // Falls back to 0 when nothing is selected.
        return hasSelection() ? selectedIndex : 0;
    }

    public synchronized NlpRouteSession getSelectedRoute() {
        // Returns null unless some session has a route; the session at the selected index may
        // itself have none.
        return hasValidRoute() ? routes.get(getSelectedIndex()) : null;
    }

    public synchronized List<Route> getRouteList() {
        // New list holding each session's current route, in session order.
        final List<Route> list = new ArrayList<>();

        for (final NlpRouteSession r : routes)
            list.add(r.getCurrentRoute());

        return list;
    }

    public List<NlpRouteSession> getRouteWrappers() {
        // Returns the field itself, so changes by the caller reach this calculation.
        return routes;
    }

    public boolean register() {
        synchronized (RouteCalculation.instances) {
            return RouteCalculation.instances.add(this);
        }
    }

    public RouteCalculation setAlternate(boolean value) {
        // Compares against the current route's rerouting state; a match changes nothing.
        if (currentRoute != null && currentRoute.isRerouting() == value) return this;
        dirty = true;
        alternate = value;
        return this;
    }

    public RouteCalculation setTransportMode(RouteOptions.TransportMode value) {
        if (currentRoute != null && currentRoute.getTransportMode() == value) return this;
        dirty = true;
        transportMode = value;
        return this;
    }

    public RouteCalculation setStartStopover(Waypoint value) {
        // Stores and marks dirty when there is no current route or the value differs from the
        // stored stopover.
        if (currentRoute == null || !startStopover.isEquivalentTo(value)) {
            startStopover = value;
            dirty = true;
        }

        return this;
    }

    public RouteCalculation setTrafficPenalty(Route.TrafficPenaltyMode value) {
        // Skipped when the current route has this mode; otherwise stored without touching dirty.
        if (currentRoute != null && currentRoute.getTrafficPenaltyMode() == value) return this;
        trafficPenalty = value;
        return this;
    }

    public synchronized void addRoute(NlpRouteSession wrapper) {
        routes.add(wrapper);
    }

    public NlpRouteSession selectRoute(int index) {
        // An index out of range returns null and keeps the previous selection.
        if (index < 0 || index >= routes.size()) return null;
        selectedIndex = index;
        return routes.get(selectedIndex);
    }

    /**
     * Moves relative to the selection (0 when none) and wraps at both ends. With 3 routes and
     * selection 2, USE_NEXT gives (2+1)%3 = 0; from 0, USE_PREV gives 2. Other functions return
     * null and change nothing.
     */
    public synchronized NlpRouteSession selectByIntention(Intention.Function function) {
        if (!hasValidRoute()) return null;

        int id = getSelectedIndex();

        switch (function) {

            case USE_NEXT:
                id = (id + 1) % routes.size();
                break;
            case USE_FIRST:
                id = 0;
                break;
            case USE_LAST:
                id = routes.size() - 1;
                break;
            case USE_PREV:
                if (--id < 0) id = routes.size() - 1;
                break;
            default:
                return null;
        }

        return selectRoute(id);
    }

    /**
     * A null value is ignored. A query the current route doesn't match is stored, reduced to a
     * single-waypoint query when it holds exactly one. A matched query becomes the current route's
     * waypoint at the matching index. Both branches mark dirty.
     */
    public RouteCalculation setDestination(PlaceQuery value) {
        if (value == null)
            return this;

        if (currentRoute == null || !currentRoute.containsMatch(value)) {
            if (value.hasSingleWaypoint())
                destination = PlaceQuery.fromWaypoint(value.getFirstWaypoint());
            else
                destination = value;

            dirty = true;
        }
        else {
            destination = PlaceQuery.fromWaypoint(currentRoute.getWaypoint(currentRoute
                    .indexOfQuery(value)));

            dirty = true;
        }

        return this;
    }

    /**
     * Same rules as setDestination, except that null falls back to the current route's destination
     * query without marking dirty.
     */
    public synchronized RouteCalculation setOrigin(PlaceQuery value) {
        if (value == null) {
            if (currentRoute != null)
                origin = currentRoute.getDestinationQuery();
        }
        else {
            if (currentRoute == null || !currentRoute.containsMatch(value)) {
                if (value.hasSingleWaypoint())
                    origin = PlaceQuery.fromWaypoint(value.getFirstWaypoint());
                else
                    origin = value;

                dirty = true;
            }
            else {
                origin = PlaceQuery.fromWaypoint(currentRoute.getWaypoint(currentRoute
                        .indexOfQuery(value)));

                dirty = true;
            }
        }

        return this;
    }

    public RouteCalculation addListener(EventDispatcher.Listener listener) {
        listeners.addListener(listener);
        return this;
    }

    public RouteCalculation addStartListener(EventDispatcher.Listener listener) {
        startListeners.addListener(listener);
        return this;
    }

    /**
     * Orders sessions with a route first, nearest destination to coordinate first; a null or
     * invalid coordinate leaves the order alone. Unlike sortAndUpdate, it does not rebuild
     * origin's waypoints.
     */
    public void sortByDistance(final GeoCoordinate coordinate) {
        if (routes == null || coordinate == null || !coordinate.isValid())
            return;

        synchronized (routes) {
            Collections.sort(routes, new Comparator<NlpRouteSession>() {
                @Override
                public int compare(NlpRouteSession r1, NlpRouteSession r2) {
                    if (!r1.hasRoute() && !r2.hasRoute())
                        return 0;
                    if (!r1.hasRoute())
                        return 1;
                    if (!r2.hasRoute())
                        return -1;

                    return Double.compare(coordinate.distanceTo(r1.getDestination().getCoordinate()),
                            coordinate.distanceTo(r2.getDestination().getCoordinate()));
                }
            });
        }

        resetRoutes();
    }
}
