/* Stand-in for the map SDK's RouteOptions: transport mode, route type, number of alternatives and
   the road features a route may use, written from the app's callers. The setters return this for
   chaining; the router reads the transport mode and the number of alternatives. */
package com.here.android.mpa.routing;

public class RouteOptions {

    private TransportMode transportMode = TransportMode.CAR;
    private Type routeType = Type.FASTEST;
    private int routeCount = 1;
    private boolean carpoolAllowed = true;
    private boolean ferriesAllowed = true;
    private boolean highwaysAllowed = true;
    private boolean parksAllowed = true;
    private boolean tunnelsAllowed = true;
    private boolean dirtRoadsAllowed = true;
    private boolean tollRoadsAllowed = true;
    private boolean carShuttleTrainsAllowed = true;

    public RouteOptions() {
    }

    public TransportMode getTransportMode() {
        return transportMode;
    }

    public RouteOptions setTransportMode(TransportMode transportMode) {
        this.transportMode = transportMode;
        return this;
    }

    public RouteOptions setRouteType(Type routeType) {
        this.routeType = routeType;
        return this;
    }

    public int getRouteCount() {
        return routeCount;
    }

    /** How many alternative routes to calculate, at least 1. */
    public RouteOptions setRouteCount(int routeCount) {
        this.routeCount = Math.max(1, routeCount);
        return this;
    }

    public RouteOptions setCarpoolAllowed(boolean allowed) {
        this.carpoolAllowed = allowed;
        return this;
    }

    public RouteOptions setFerriesAllowed(boolean allowed) {
        this.ferriesAllowed = allowed;
        return this;
    }

    public RouteOptions setHighwaysAllowed(boolean allowed) {
        this.highwaysAllowed = allowed;
        return this;
    }

    public RouteOptions setParksAllowed(boolean allowed) {
        this.parksAllowed = allowed;
        return this;
    }

    public RouteOptions setTunnelsAllowed(boolean allowed) {
        this.tunnelsAllowed = allowed;
        return this;
    }

    public RouteOptions setDirtRoadsAllowed(boolean allowed) {
        this.dirtRoadsAllowed = allowed;
        return this;
    }

    public RouteOptions setTollRoadsAllowed(boolean allowed) {
        this.tollRoadsAllowed = allowed;
        return this;
    }

    public RouteOptions setCarShuttleTrainsAllowed(boolean allowed) {
        this.carShuttleTrainsAllowed = allowed;
        return this;
    }

    /** Travel modes; each carries the average speed the stand-in's router and guidance use. */
    public enum TransportMode {
        CAR(50.0),
        PEDESTRIAN(5.0),
        PUBLIC_TRANSPORT(25.0);

        private final double kilometresPerHour;

        TransportMode(double kilometresPerHour) {
            this.kilometresPerHour = kilometresPerHour;
        }

        /** Metres per second. */
        double speed() {
            return kilometresPerHour / 3.6;
        }
    }

    public enum Type {
        FASTEST,
        SHORTEST
    }
}
