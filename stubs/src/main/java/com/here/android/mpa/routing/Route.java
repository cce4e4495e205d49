/* Stand-in for the map SDK's Route: the geometry, maneuvers, length and travel time of one route
   found by CoreRouter, written from the app's callers. */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;

import java.util.ArrayList;
import java.util.List;

public class Route {

    private final List<RouteWaypoint> waypoints;
    private final List<GeoCoordinate> geometry;
    private final List<Maneuver> maneuvers;
    /** Length in metres of each leg, from one waypoint to the next. */
    private final double[] legLengths;
    private final RouteOptions.TransportMode transportMode;

    Route(List<RouteWaypoint> waypoints, List<GeoCoordinate> geometry, List<Maneuver> maneuvers,
          double[] legLengths, RouteOptions.TransportMode transportMode) {
        this.waypoints = new ArrayList<>(waypoints);
        this.geometry = new ArrayList<>(geometry);
        this.maneuvers = new ArrayList<>(maneuvers);
        this.legLengths = legLengths.clone();
        this.transportMode = transportMode;
    }

    public GeoBoundingBox getBoundingBox() {
        GeoPolyline polyline = new GeoPolyline();
        for (GeoCoordinate c : geometry) polyline.add(c);
        return polyline.getBoundingBox();
    }

    public GeoCoordinate getDestination() {
        return waypoints.get(waypoints.size() - 1).getNavigablePosition();
    }

    /** Metres. */
    public int getLength() {
        double total = 0;
        for (double leg : legLengths) total += leg;
        return (int) Math.round(total);
    }

    /** A new list on every call, so callers may change it freely. */
    public List<Maneuver> getManeuvers() {
        return new ArrayList<>(maneuvers);
    }

    public Maneuver getFirstManeuver() {
        return maneuvers.get(0);
    }

    public List<GeoCoordinate> getRouteGeometry() {
        return new ArrayList<>(geometry);
    }

    public List<RouteWaypoint> getRouteWaypoints() {
        return new ArrayList<>(waypoints);
    }

    public List<GeoCoordinate> getWaypoints() {
        List<GeoCoordinate> list = new ArrayList<>();
        for (RouteWaypoint w : waypoints) list.add(w.getNavigablePosition());
        return list;
    }

    /**
     * Travel time at the transport mode's average speed (no traffic is modelled, so the mode only
     * has to be given). subleg picks one leg (0 = first waypoint to the second); any other value,
     * such as the app's 268435455, means the whole route.
     */
    public RouteTta getTta(TrafficPenaltyMode mode, int subleg) {
        double length = subleg >= 0 && subleg < legLengths.length ? legLengths[subleg] : getLength();
        return new RouteTta((int) Math.round(length / transportMode.speed()));
    }

    public enum TrafficPenaltyMode {
        OPTIMAL
    }
}
