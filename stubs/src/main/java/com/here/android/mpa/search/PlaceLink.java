/* Stand-in for the map SDK's PlaceLink: a place found by a search, with its distance from the
   search centre, written from the app's callers. The vicinity is the address, lines joined by
   "<br/>". */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class PlaceLink extends DiscoveryResult {

    private final String title;
    private final String vicinity;
    private final GeoCoordinate position;
    private final double distance;

    PlaceLink(String title, String vicinity, GeoCoordinate position, double distance) {
        this.title = title;
        this.vicinity = vicinity;
        this.position = position;
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public String getVicinity() {
        return vicinity;
    }

    public GeoCoordinate getPosition() {
        return position;
    }

    /** Metres from the search centre. */
    public double getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        return "PlaceLink(" + title + ", " + position + ", " + Math.round(distance) + " m)";
    }
}
