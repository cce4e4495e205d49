/* Stand-in for the map SDK's GeoPolyline: an ordered list of coordinates with its length and
   bounding box, written from the app's callers (trail recording and display). */
package com.here.android.mpa.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoPolyline {

    private final List<GeoCoordinate> points = new ArrayList<>();

    public GeoPolyline() {
    }

    public void add(GeoCoordinate point) {
        points.add(point);
    }

    /** Sum of the great-circle distances between consecutive points, in metres. */
    public double length() {
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            total += points.get(i - 1).distanceTo(points.get(i));
        }
        return total;
    }

    /** The box around all points, or null while the polyline is empty. */
    public GeoBoundingBox getBoundingBox() {
        if (points.isEmpty()) return null;
        double north = -90, south = 90, west = 180, east = -180;
        for (GeoCoordinate c : points) {
            north = Math.max(north, c.getLatitude());
            south = Math.min(south, c.getLatitude());
            west = Math.min(west, c.getLongitude());
            east = Math.max(east, c.getLongitude());
        }
        return new GeoBoundingBox(new GeoCoordinate(north, west), new GeoCoordinate(south, east));
    }

    /** The points in order, read-only; used by the map view to draw the line. */
    public List<GeoCoordinate> getAllPoints() {
        return Collections.unmodifiableList(points);
    }
}
