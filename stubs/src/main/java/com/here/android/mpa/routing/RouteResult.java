/* Stand-in for the map SDK's RouteResult: one route found by CoreRouter, written from the app's
   callers. */
package com.here.android.mpa.routing;

public class RouteResult {

    private final Route route;

    RouteResult(Route route) {
        this.route = route;
    }

    public Route getRoute() {
        return route;
    }
}
