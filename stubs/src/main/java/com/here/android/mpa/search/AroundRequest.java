/* Stand-in for the map SDK's AroundRequest: the places around a point, nearest first, optionally
   within a radius and of given categories, written from the app's callers. */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class AroundRequest extends DiscoveryRequest {

    private int radius = -1;
    private CategoryFilter categoryFilter;

    public AroundRequest() {
    }

    public AroundRequest setSearchCenter(GeoCoordinate center) {
        this.searchCenter = center;
        return this;
    }

    /** Only places within radius metres of center. */
    public AroundRequest setSearchArea(GeoCoordinate center, int radius) {
        this.searchCenter = center;
        this.radius = radius;
        return this;
    }

    public AroundRequest setCategoryFilter(CategoryFilter filter) {
        this.categoryFilter = filter;
        return this;
    }

    @Override
    boolean matches(Places.Place place, GeoCoordinate center) {
        if (radius >= 0 && center.distanceTo(place.position) > radius) return false;
        return categoryFilter == null || categoryFilter.matches(place);
    }
}
