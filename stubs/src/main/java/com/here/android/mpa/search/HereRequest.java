/* Stand-in for the map SDK's HereRequest ("where am I"): the places at a point, meaning within
   250 m of it, nearest first, written from the app's callers. */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class HereRequest extends DiscoveryRequest {

    private static final double RADIUS = 250;

    public HereRequest() {
    }

    public HereRequest setSearchCenter(GeoCoordinate center) {
        this.searchCenter = center;
        return this;
    }

    @Override
    boolean matches(Places.Place place, GeoCoordinate center) {
        return center.distanceTo(place.position) <= RADIUS;
    }
}
