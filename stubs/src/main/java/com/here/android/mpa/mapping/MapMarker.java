/* Stand-in for the map SDK's MapMarker: an icon at a coordinate on the map, written from the app's
   callers. */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

public class MapMarker extends MapObject {

    private GeoCoordinate coordinate;
    private Image icon;

    public MapMarker() {
    }

    public MapMarker(GeoCoordinate coordinate, Image icon) {
        this.coordinate = coordinate;
        this.icon = icon;
    }

    public MapMarker setCoordinate(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
        return this;
    }

    public MapMarker setIcon(Image icon) {
        this.icon = icon;
        return this;
    }

    GeoCoordinate coordinate() {
        return coordinate;
    }
}
