package com.nokia.maps.urbanmobility;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.urbanmobility.Maneuver;
import com.here.transit.api.client.model.ManeuverData;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.GeoPolylineImpl;
import com.nokia.maps.IntentionFactory;

import java.util.List;

/**
 * A maneuver with its action, direction, instruction and geometry.
 */
public class ManeuverImpl {

    public Maneuver.Action action;
    public Maneuver.Direction direction;
    public String instruction;
    public List<GeoCoordinate> points;
    public String nextRoadName;
    public String roadName;
    public GeoBoundingBox boundingBox;
    public long distance;
    public int exitNumber;

    static {
        ClassRegistry.register(Maneuver.class);
    }

    public ManeuverImpl(final ManeuverData maneuverData) {

        // Both enums map by ordinal, so each pair must declare its constants in the same order. An
        // extra data constant throws ArrayIndexOutOfBoundsException.
        action = Maneuver.Action.values()[maneuverData.action.ordinal()];
        direction = Maneuver.Direction.values()[maneuverData.direction.ordinal()];
        instruction = maneuverData.instruction;
        points = CoordinateUtils.toGeoCoordinates(maneuverData.points);
        // Absent road names become "" so equals and hashCode can dereference them. instruction and
        // points have no default and must be non-null.
        roadName = maneuverData.roadName.orElse("");
        nextRoadName = maneuverData.nextRoadName.orElse("");
        final GeoPolylineImpl bbPolyline = new GeoPolylineImpl(points);
        // Geometry that is invalid or has no points gets a box with both corners at 0,0, so
        // boundingBox is always assigned here.
        if (bbPolyline.isValid() && bbPolyline.getNumberOfPoints() > 0) {
            boundingBox = bbPolyline.getBoundingBox();
        } else {
            boundingBox = new GeoBoundingBox(new GeoCoordinate(0, 0), new GeoCoordinate(0, 0));
        }
        distance = maneuverData.distance;
        // -1 stands for no exit number.
        exitNumber = maneuverData.exitNumber.orElse(-1);
    }

    /**
     * Returns the action of this maneuver.
     *
     * @return The action
     */
    public Maneuver.Action getAction() {
        return action;
    }

    /**
     * Returns the direction of this maneuver.
     *
     * @return The direction
     */
    public Maneuver.Direction getDirection() {
        return direction;
    }

    /**
     * Returns the textual explanation.
     *
     * @return The textual explanation.
     */
    public String getInstruction() {
        return instruction;
    }

    /**
     * Returns the corresponding shape or geometry points of this instruction.
     *
     * @return The corresponding shape or geometry points of this instruction
     */
    public List<GeoCoordinate> getPoints() {
        return points;
    }

    /**
     * Returns the next road name.
     *
     * @return The next road name
     */
    public String getNextRoadName() {
        return nextRoadName;
    }

    /**
     * Returns the current road name.
     *
     * @return The current road name
     */
    public String getRoadName() {
        return roadName;
    }

    /**
     * Returns the bounding box of the points, or an empty box at 0,0 if they form no valid polyline.
     *
     * @return The bounding box
     */
    public GeoBoundingBox getBoundingBox() {
        return boundingBox;
    }

    /**
     * Returns the distance of this maneuver.
     *
     * @return The distance
     */
    public long getDistance() {
        return distance;
    }

    /**
     * Returns the exit number, or -1 if there is none.
     *
     * @return The exit number
     */
    public int getExitNumber() {
        return exitNumber;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // instanceof admits subclasses, unlike the exact class match in IntermediateStopImpl and
        // LinkImpl.
        if (!(o instanceof ManeuverImpl)) {
            return false;
        }

        final ManeuverImpl that = (ManeuverImpl) o;

        return action == that.action &&
                direction == that.direction &&
                instruction.equals(that.instruction) &&
                points.equals(that.points) &&
                roadName.equals(that.roadName) &&
                nextRoadName.equals(that.nextRoadName) &&
                boundingBox.equals(that.boundingBox) &&
                distance == that.distance &&
                exitNumber == that.exitNumber;
    }

    @Override
    public int hashCode() {
        int result;
        result = action.hashCode();
        result = 31 * result + direction.hashCode();
        result = 31 * result + instruction.hashCode();
        result = 31 * result + points.hashCode();
        result = 31 * result + roadName.hashCode();
        result = 31 * result + nextRoadName.hashCode();
        result = 31 * result + boundingBox.hashCode();
        // Folds the long into an int: 1200 contributes 1200, while 5,000,000,000 (0x12A05F200)
        // contributes 0x2A05F200 ^ 0x1 = 0x2A05F201.
        result = 31 * result + (int)(distance^(distance>>>32));
        result = 31 * result + exitNumber;
        return result;
    }

    /**
     * Must be set through setManeuverCreator before toManeuver receives a non-null maneuver. A
     * null maneuver maps to null.
     */
    public static IntentionFactory<Maneuver, ManeuverImpl> maneuverCreator;

    public static void setManeuverCreator(final IntentionFactory<Maneuver, ManeuverImpl> maneuverCreator) {
        ManeuverImpl.maneuverCreator = maneuverCreator;
    }

    public static Maneuver toManeuver(final ManeuverImpl maneuverImpl) {
        return maneuverImpl != null ? maneuverCreator.create(maneuverImpl) : null;
    }

}
