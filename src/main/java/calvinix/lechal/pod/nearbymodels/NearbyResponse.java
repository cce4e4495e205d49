/*
 * Holds a nearby-search reply: attribution strings, a next-page token, NearbyPlace results and a
 * status. Both lists start empty, so a freshly constructed instance returns empty lists, not null.
 */
package calvinix.lechal.pod.nearbymodels;

import java.util.ArrayList;
import java.util.List;

public class NearbyResponse {

    public List<String> html_attributions = new ArrayList<>();
    public String nextPageToken;
    public List<NearbyPlace> results = new ArrayList<>();
    public String status;

    public List<String> getHtmlAttributions() {
        return html_attributions;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<NearbyPlace> getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }
}
