/* Stand-in for the map SDK's CoreRouter: calculates routes for a RoutePlan and reports them to a
   listener on the main thread, written from the app's callers. There is no road network: a route
   runs in straight legs from waypoint to waypoint. Alternatives (RouteOptions.setRouteCount) bend
   each leg through a point beside its middle, alternately to the left and to the right. Every
   point of the geometry is a maneuver: the start, each bend (a turn), each intermediate waypoint
   (a stopover) and the end. */
package com.here.android.mpa.routing;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Validates the plan on the calling thread: a null plan, or any null waypoint or one outside
 * latitude ±90 and longitude ±180, gives INVALID_PARAMETERS, and fewer than two waypoints gives
 * NO_START_POINT or NO_END_POINT. Only when it finds no error does it build between one and five
 * routes, one per variant of buildRoute, also on the calling thread. It then posts a single task
 * to the main looper, which reports progress 0 and 100 and then the results, an empty list on
 * error. A null listener makes the call return without doing anything.
 */
public class CoreRouter {

    /** At most this many alternatives are calculated. */
    private static final int MAX_ROUTES = 5;
    private static final double EARTH_RADIUS = 6371000.0;

    private static final String[] COMPASS = {"North", "North-east", "East", "South-east",
            "South", "South-west", "West", "North-west"};

    public CoreRouter() {
    }

    public void calculateRoute(RoutePlan plan, final Listener listener) {
        if (listener == null) return;
        List<RouteWaypoint> waypoints = plan == null ? Collections.<RouteWaypoint>emptyList() : plan.waypoints();
        RouteOptions options = plan == null || plan.getRouteOptions() == null ? new RouteOptions() : plan.getRouteOptions();

        RoutingError error = RoutingError.NONE;
        if (plan == null) {
            error = RoutingError.INVALID_PARAMETERS;
        } else if (waypoints.isEmpty()) {
            error = RoutingError.NO_START_POINT;
        } else if (waypoints.size() == 1) {
            error = RoutingError.NO_END_POINT;
        } else {
            for (RouteWaypoint w : waypoints) {
                if (w == null || !isValid(w.getNavigablePosition())) error = RoutingError.INVALID_PARAMETERS;
            }
        }

        final List<RouteResult> results = new ArrayList<>();
        if (error == RoutingError.NONE) {
            int count = Math.min(MAX_ROUTES, Math.max(1, options.getRouteCount()));
            for (int variant = 0; variant < count; variant++) {
                results.add(new RouteResult(buildRoute(waypoints, options.getTransportMode(), variant)));
            }
        }

        final RoutingError outcome = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(0);
                listener.onProgress(100);
                listener.onCalculateRouteFinished(results, outcome);
            }
        });
    }

    private static boolean isValid(GeoCoordinate c) {
        return c != null && c.getLatitude() >= -90 && c.getLatitude() <= 90
                && c.getLongitude() >= -180 && c.getLongitude() <= 180;
    }

    /** Variant 0 is straight; 1, 3, ... bend left and 2, 4, ... bend right, further each pair. */
    private static Route buildRoute(List<RouteWaypoint> waypoints, RouteOptions.TransportMode mode, int variant) {
        List<GeoCoordinate> geometry = new ArrayList<>();
        List<Integer> waypointIndex = new ArrayList<>(); // geometry index -> waypoint index, -1 for a bend
        double[] legLengths = new double[waypoints.size() - 1];

        geometry.add(waypoints.get(0).getNavigablePosition());
        waypointIndex.add(0);
        for (int leg = 0; leg < waypoints.size() - 1; leg++) {
            GeoCoordinate a = waypoints.get(leg).getNavigablePosition();
            GeoCoordinate b = waypoints.get(leg + 1).getNavigablePosition();
            double length = a.distanceTo(b);
            if (variant > 0 && length > 1.0) {
                double side = variant % 2 == 1 ? -90 : 90;
                double fraction = 0.15 * ((variant + 1) / 2);
                GeoCoordinate middle = new GeoCoordinate((a.getLatitude() + b.getLatitude()) / 2,
                        (a.getLongitude() + b.getLongitude()) / 2);
                GeoCoordinate bend = offset(middle, a.getHeading(b) + side, length * fraction);
                geometry.add(bend);
                waypointIndex.add(-1);
                legLengths[leg] = a.distanceTo(bend) + bend.distanceTo(b);
            } else {
                legLengths[leg] = length;
            }
            geometry.add(b);
            waypointIndex.add(leg + 1);
        }

        List<Maneuver> maneuvers = new ArrayList<>();
        int last = geometry.size() - 1;
        for (int i = 0; i <= last; i++) {
            GeoCoordinate here = geometry.get(i);
            Double in = i > 0 ? geometry.get(i - 1).getHeading(here) : null;
            Double out = i < last ? here.getHeading(geometry.get(i + 1)) : null;
            int toNext = i < last ? (int) Math.round(here.distanceTo(geometry.get(i + 1))) : 0;
            int orientation = (int) Math.round(out != null ? out : in != null ? in : 0) % 360;
            String roadName = in == null ? "" : roadName(in);
            String nextRoadName = out == null ? "" : roadName(out);
            List<RoadElement> roadElements = new ArrayList<>();
            if (out != null) roadElements.add(new RoadElement(EnumSet.noneOf(RoadElement.Attribute.class)));

            Maneuver.Action action;
            Maneuver.Icon icon;
            Maneuver.Turn turn;
            if (i == 0) {
                action = Maneuver.Action.JUNCTION;
                icon = Maneuver.Icon.START;
                turn = Maneuver.Turn.NO_TURN;
            } else if (i == last) {
                action = Maneuver.Action.END;
                icon = Maneuver.Icon.END;
                turn = Maneuver.Turn.NO_TURN;
            } else if (waypointIndex.get(i) >= 0) {
                action = Maneuver.Action.STOPOVER;
                icon = Maneuver.Icon.UNDEFINED;
                turn = Maneuver.Turn.NO_TURN;
            } else {
                action = Maneuver.Action.JUNCTION;
                double change = ((out - in) % 360 + 540) % 360 - 180; // -180..180, positive = right
                double size = Math.abs(change);
                boolean right = change > 0;
                if (size < 10) {
                    icon = Maneuver.Icon.GO_STRAIGHT;
                    turn = Maneuver.Turn.NO_TURN;
                } else if (size < 45) {
                    icon = right ? Maneuver.Icon.LIGHT_RIGHT : Maneuver.Icon.LIGHT_LEFT;
                    turn = right ? Maneuver.Turn.LIGHT_RIGHT : Maneuver.Turn.LIGHT_LEFT;
                } else if (size < 135) {
                    icon = right ? Maneuver.Icon.QUITE_RIGHT : Maneuver.Icon.QUITE_LEFT;
                    turn = right ? Maneuver.Turn.QUITE_RIGHT : Maneuver.Turn.QUITE_LEFT;
                } else if (size < 170) {
                    icon = right ? Maneuver.Icon.HEAVY_RIGHT : Maneuver.Icon.HEAVY_LEFT;
                    turn = right ? Maneuver.Turn.HEAVY_RIGHT : Maneuver.Turn.HEAVY_LEFT;
                } else {
                    icon = right ? Maneuver.Icon.UTURN_RIGHT : Maneuver.Icon.UTURN_LEFT;
                    turn = Maneuver.Turn.RETURN;
                }
            }
            maneuvers.add(new Maneuver(action, icon, turn, here, toNext, orientation, roadName,
                    nextRoadName, mode, roadElements));
        }
        return new Route(waypoints, geometry, maneuvers, legLengths, mode);
    }

    /** The point distance metres from start in direction heading (degrees), on a sphere. */
    private static GeoCoordinate offset(GeoCoordinate start, double heading, double distance) {
        double lat1 = Math.toRadians(start.getLatitude());
        double lon1 = Math.toRadians(start.getLongitude());
        double b = Math.toRadians(heading);
        double d = distance / EARTH_RADIUS;
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(b));
        double lon2 = lon1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(lat1),
                Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        return new GeoCoordinate(Math.toDegrees(lat2), (Math.toDegrees(lon2) + 540) % 360 - 180);
    }

    /** Straight legs have no real names: each is named after its compass direction. */
    private static String roadName(double heading) {
        return COMPASS[(int) Math.round(heading / 45.0) % 8] + " road";
    }

    public interface Listener {
        void onProgress(int percentage);

        void onCalculateRouteFinished(List<RouteResult> results, RoutingError error);
    }
}
