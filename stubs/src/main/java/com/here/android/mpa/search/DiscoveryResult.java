/* Stand-in for the map SDK's DiscoveryResult: one item of a search result page, written from the
   app's callers. All items of the stand-in are places (PlaceLink). */
package com.here.android.mpa.search;

public abstract class DiscoveryResult {

    DiscoveryResult() {
    }

    public ResultType getResultType() {
        return ResultType.PLACE;
    }

    public enum ResultType {
        PLACE
    }
}
