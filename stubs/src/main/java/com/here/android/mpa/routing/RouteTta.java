/* Stand-in for the map SDK's RouteTta: the travel time of a route or of one of its legs, written
   from the app's callers. */
package com.here.android.mpa.routing;

public class RouteTta {

    private final int duration;

    RouteTta(int duration) {
        this.duration = duration;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }
}
