/* Stand-in for the map SDK's RoutePlan: the ordered waypoints and options handed to CoreRouter,
   written from the app's callers. */
package com.here.android.mpa.routing;

import java.util.ArrayList;
import java.util.List;

public class RoutePlan {

    private final List<RouteWaypoint> waypoints = new ArrayList<>();
    private RouteOptions routeOptions = new RouteOptions();

    public RoutePlan() {
    }

    public RoutePlan addWaypoint(RouteWaypoint waypoint) {
        waypoints.add(waypoint);
        return this;
    }

    public RoutePlan setRouteOptions(RouteOptions routeOptions) {
        this.routeOptions = routeOptions;
        return this;
    }

    public RouteOptions getRouteOptions() {
        return routeOptions;
    }

    List<RouteWaypoint> waypoints() {
        return new ArrayList<>(waypoints);
    }
}
