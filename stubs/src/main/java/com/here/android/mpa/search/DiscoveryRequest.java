/* Stand-in for the map SDK's DiscoveryRequest: the common part of the search requests (result
   count, execution), written from the app's callers. Requests search the small place list in
   Places; execute() reports to the listener on the main thread. Without a search centre the
   current position of PositioningManager is used. */
package com.here.android.mpa.search;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.PositioningManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class DiscoveryRequest {

    private int collectionSize = 10;
    GeoCoordinate searchCenter;

    DiscoveryRequest() {
    }

    public DiscoveryRequest setCollectionSize(int size) {
        this.collectionSize = size;
        return this;
    }

    /**
     * Runs the search. Returns INVALID_PARAMETERS, without calling back, for a null listener or a
     * collection size below 1; otherwise NONE, and the listener gets the page.
     */
    public ErrorCode execute(final ResultListener<DiscoveryResultPage> listener) {
        if (listener == null || collectionSize < 1) return ErrorCode.INVALID_PARAMETERS;
        final GeoCoordinate center = searchCenter != null ? searchCenter
                : PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
        List<PlaceLink> found = new ArrayList<>();
        for (Places.Place place : Places.ALL) {
            if (matches(place, center)) {
                found.add(new PlaceLink(place.title, place.vicinity, place.position, center.distanceTo(place.position)));
            }
        }
        Collections.sort(found, new Comparator<PlaceLink>() {
            @Override
            public int compare(PlaceLink a, PlaceLink b) {
                return Double.compare(a.getDistance(), b.getDistance());
            }
        });
        final DiscoveryResultPage page = new DiscoveryResultPage(
                found.subList(0, Math.min(collectionSize, found.size())));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(page, ErrorCode.NONE);
            }
        });
        return ErrorCode.NONE;
    }

    /** Whether the request keeps place when searching around center. */
    abstract boolean matches(Places.Place place, GeoCoordinate center);
}
