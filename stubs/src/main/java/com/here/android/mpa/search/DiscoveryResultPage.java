/* Stand-in for the map SDK's DiscoveryResultPage: the items a search request found, written from
   the app's callers. */
package com.here.android.mpa.search;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryResultPage {

    private final List<DiscoveryResult> items;

    DiscoveryResultPage(List<? extends DiscoveryResult> items) {
        this.items = new ArrayList<DiscoveryResult>(items);
    }

    public List<DiscoveryResult> getItems() {
        return new ArrayList<>(items);
    }
}
