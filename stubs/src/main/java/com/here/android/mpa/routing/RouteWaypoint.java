/* Stand-in for the map SDK's RouteWaypoint: one stop of a route plan, written from the app's
   callers. With no road network the navigable position is the given coordinate itself. */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

public class RouteWaypoint {

    private final GeoCoordinate coordinate;

    public RouteWaypoint(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public GeoCoordinate getNavigablePosition() {
        return coordinate;
    }
}
