/* Stand-in for the map SDK's SearchRequest: the places whose title, address or category contains
   every word of a text query (ignoring case), nearest to the search centre first, written from
   the app's callers. */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.Locale;

public class SearchRequest extends DiscoveryRequest {

    private final String query;

    public SearchRequest(String query) {
        this.query = query == null ? "" : query;
    }

    public SearchRequest setSearchCenter(GeoCoordinate center) {
        this.searchCenter = center;
        return this;
    }

    @Override
    boolean matches(Places.Place place, GeoCoordinate center) {
        String text = (place.title + " " + place.vicinity + " " + place.category + " " + place.group)
                .toLowerCase(Locale.ROOT);
        String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        for (String word : words) {
            if (!word.isEmpty() && !text.contains(word)) return false;
        }
        return !query.trim().isEmpty();
    }
}
