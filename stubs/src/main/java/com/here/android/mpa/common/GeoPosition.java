/* Stand-in for the map SDK's GeoPosition: one position fix (coordinate, speed, accuracy) as handed
   out by PositioningManager, written from the app's callers. */
package com.here.android.mpa.common;

public class GeoPosition {

    private final GeoCoordinate coordinate;
    private final double speed;
    private final float accuracy;

    /** A fix at coordinate, standing still, with 5 m accuracy. */
    public GeoPosition(GeoCoordinate coordinate) {
        this(coordinate, 0, 5f);
    }

    /** A fix at coordinate moving at speed (m/s), accurate to accuracy metres in both axes. */
    public GeoPosition(GeoCoordinate coordinate, double speed, float accuracy) {
        this.coordinate = coordinate;
        this.speed = speed;
        this.accuracy = accuracy;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    /** Metres. */
    public float getLatitudeAccuracy() {
        return accuracy;
    }

    /** Metres. */
    public float getLongitudeAccuracy() {
        return accuracy;
    }

    /** Metres per second. */
    public double getSpeed() {
        return speed;
    }

    /** True when the fix has a coordinate inside the valid latitude and longitude ranges. */
    public boolean isValid() {
        return coordinate != null
                && coordinate.getLatitude() >= -90 && coordinate.getLatitude() <= 90
                && coordinate.getLongitude() >= -180 && coordinate.getLongitude() <= 180;
    }

    @Override
    public String toString() {
        return "GeoPosition(" + coordinate + ", speed=" + speed + ")";
    }
}
