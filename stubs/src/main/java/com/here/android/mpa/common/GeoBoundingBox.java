/* Stand-in for the map SDK's GeoBoundingBox: the box around a set of coordinates, handed out by
   GeoPolyline and Route and taken by Map.zoomTo and MapDataPrefetcher, written from the app's
   callers. */
package com.here.android.mpa.common;

public class GeoBoundingBox {

    private final GeoCoordinate topLeft;
    private final GeoCoordinate bottomRight;

    public GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    public GeoCoordinate getTopLeft() {
        return topLeft;
    }

    public GeoCoordinate getBottomRight() {
        return bottomRight;
    }

    @Override
    public String toString() {
        return "GeoBoundingBox(" + topLeft + ", " + bottomRight + ")";
    }
}
