/* Stand-in for the map SDK's Maneuver: one instruction of a route (start, turn, stopover or end)
   at a point of the route geometry, written from the app's callers. The app switches on the
   ordinals of Icon, Turn and Action, so the order of their constants is fixed:
   Icon 0..48, Turn with roundabout exits 1..12 at 12..23, Action with STOPOVER at 3. */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;

import java.util.ArrayList;
import java.util.List;

public class Maneuver {

    private final Action action;
    private final Icon icon;
    private final Turn turn;
    private final GeoCoordinate coordinate;
    private final int distanceToNextManeuver;
    private final int mapOrientation;
    private final String roadName;
    private final String nextRoadName;
    private final RouteOptions.TransportMode transportMode;
    private final List<RoadElement> roadElements;

    Maneuver(Action action, Icon icon, Turn turn, GeoCoordinate coordinate, int distanceToNextManeuver,
             int mapOrientation, String roadName, String nextRoadName,
             RouteOptions.TransportMode transportMode, List<RoadElement> roadElements) {
        this.action = action;
        this.icon = icon;
        this.turn = turn;
        this.coordinate = coordinate;
        this.distanceToNextManeuver = distanceToNextManeuver;
        this.mapOrientation = mapOrientation;
        this.roadName = roadName;
        this.nextRoadName = nextRoadName;
        this.transportMode = transportMode;
        this.roadElements = roadElements;
    }

    public Action getAction() {
        return action;
    }

    public Icon getIcon() {
        return icon;
    }

    public Turn getTurn() {
        return turn;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    /** Metres along the route from this maneuver to the next one; 0 for the last. */
    public int getDistanceToNextManeuver() {
        return distanceToNextManeuver;
    }

    /** Heading in degrees (0 north, clockwise) of the road leaving this maneuver. */
    public int getMapOrientation() {
        return mapOrientation;
    }

    /** The road the maneuver is on; empty at the start. */
    public String getRoadName() {
        return roadName;
    }

    /** The stand-in's roads carry names only, no numbers. */
    public String getRoadNumber() {
        return "";
    }

    /** The road taken after the maneuver; empty at the end. */
    public String getNextRoadName() {
        return nextRoadName;
    }

    public String getNextRoadNumber() {
        return "";
    }

    public RouteOptions.TransportMode getTransportMode() {
        return transportMode;
    }

    public List<RoadElement> getRoadElements() {
        return new ArrayList<>(roadElements);
    }

    @Override
    public String toString() {
        return "Maneuver(" + action + ", " + icon + ", " + turn + ", " + coordinate
                + ", next in " + distanceToNextManeuver + " m)";
    }

    public enum Action {
        UNDEFINED,
        JUNCTION,
        ROUNDABOUT,
        STOPOVER,
        END,
        FERRY
    }

    /** Keep the order: the app's icon and text tables are indexed by ordinal. */
    public enum Icon {
        UNDEFINED,
        GO_STRAIGHT,
        UTURN_RIGHT,
        UTURN_LEFT,
        KEEP_RIGHT,
        LIGHT_RIGHT,
        QUITE_RIGHT,
        HEAVY_RIGHT,
        KEEP_MIDDLE,
        KEEP_LEFT,
        LIGHT_LEFT,
        QUITE_LEFT,
        HEAVY_LEFT,
        ENTER_HIGHWAY_RIGHT_LANE,
        ENTER_HIGHWAY_LEFT_LANE,
        LEAVE_HIGHWAY_RIGHT_LANE,
        LEAVE_HIGHWAY_LEFT_LANE,
        HIGHWAY_KEEP_RIGHT,
        HIGHWAY_KEEP_LEFT,
        ROUNDABOUT_1,
        ROUNDABOUT_2,
        ROUNDABOUT_3,
        ROUNDABOUT_4,
        ROUNDABOUT_5,
        ROUNDABOUT_6,
        ROUNDABOUT_7,
        ROUNDABOUT_8,
        ROUNDABOUT_9,
        ROUNDABOUT_10,
        ROUNDABOUT_11,
        ROUNDABOUT_12,
        ROUNDABOUT_1_LEFT_HAND,
        ROUNDABOUT_2_LEFT_HAND,
        ROUNDABOUT_3_LEFT_HAND,
        ROUNDABOUT_4_LEFT_HAND,
        ROUNDABOUT_5_LEFT_HAND,
        ROUNDABOUT_6_LEFT_HAND,
        ROUNDABOUT_7_LEFT_HAND,
        ROUNDABOUT_8_LEFT_HAND,
        ROUNDABOUT_9_LEFT_HAND,
        ROUNDABOUT_10_LEFT_HAND,
        ROUNDABOUT_11_LEFT_HAND,
        ROUNDABOUT_12_LEFT_HAND,
        START,
        END,
        FERRY,
        PASS_STATION,
        HEAD_TO,
        CHANGE_LINE
    }

    /** Keep the order: the app reads roundabout exits 1..12 from ordinals 12..23. */
    public enum Turn {
        UNDEFINED,
        NO_TURN,
        KEEP_MIDDLE,
        KEEP_RIGHT,
        LIGHT_RIGHT,
        QUITE_RIGHT,
        HEAVY_RIGHT,
        KEEP_LEFT,
        LIGHT_LEFT,
        QUITE_LEFT,
        HEAVY_LEFT,
        RETURN,
        ROUNDABOUT_1,
        ROUNDABOUT_2,
        ROUNDABOUT_3,
        ROUNDABOUT_4,
        ROUNDABOUT_5,
        ROUNDABOUT_6,
        ROUNDABOUT_7,
        ROUNDABOUT_8,
        ROUNDABOUT_9,
        ROUNDABOUT_10,
        ROUNDABOUT_11,
        ROUNDABOUT_12
    }
}
