/* Stand-in for the map SDK's MapOverlay: an app view pinned to a coordinate of the map, written
   from the app's callers. The stand-in's map marks the spot; it does not lay the view out. */
package com.here.android.mpa.mapping;

import android.view.View;

import com.here.android.mpa.common.GeoCoordinate;

public class MapOverlay {

    private final View view;
    private final GeoCoordinate coordinate;

    public MapOverlay(View view, GeoCoordinate coordinate) {
        this.view = view;
        this.coordinate = coordinate;
    }

    GeoCoordinate coordinate() {
        return coordinate;
    }
}
