/* Stand-in for the map SDK's MapRoute: a calculated Route drawn on the map in a colour, written
   from the app's callers. */
package com.here.android.mpa.mapping;

import android.graphics.Color;

import com.here.android.mpa.routing.Route;

public class MapRoute extends MapObject {

    private final Route route;
    private int color = Color.BLUE;

    public MapRoute(Route route) {
        this.route = route;
    }

    /** ARGB. */
    public MapRoute setColor(int color) {
        this.color = color;
        return this;
    }

    Route route() {
        return route;
    }

    int color() {
        return color;
    }
}
