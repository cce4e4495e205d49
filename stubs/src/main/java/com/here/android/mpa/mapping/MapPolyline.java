/* Stand-in for the map SDK's MapPolyline: a GeoPolyline drawn on the map with a width and colour,
   written from the app's callers. */
package com.here.android.mpa.mapping;

import android.graphics.Color;

import com.here.android.mpa.common.GeoPolyline;

public class MapPolyline extends MapObject {

    private final GeoPolyline polyline;
    private int lineWidth = 8;
    private int lineColor = Color.BLUE;

    public MapPolyline(GeoPolyline polyline) {
        this.polyline = polyline;
    }

    /** Pixels. */
    public MapPolyline setLineWidth(int width) {
        this.lineWidth = width;
        return this;
    }

    /** ARGB. */
    public MapPolyline setLineColor(int color) {
        this.lineColor = color;
        return this;
    }

    GeoPolyline polyline() {
        return polyline;
    }

    int lineWidth() {
        return lineWidth;
    }

    int lineColor() {
        return lineColor;
    }
}
