/* Part of the stand-in for the map SDK's search: the small place list the search requests look
   through, in and around Hyderabad (where PositioningManager starts). Each place has a category
   id and the group it belongs to, using the app's category ids. Coordinates are approximate. */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every search in this stub looks only through these 23 fixed entries, whatever its centre, so
 * nothing outside Hyderabad is ever found; the map SDK's search requests are not limited to a
 * built-in list like this.
 */
final class Places {

    static final class Place {
        final String title;
        final String vicinity;
        final GeoCoordinate position;
        final String category;
        final String group;

        Place(String title, String vicinity, double latitude, double longitude, String category, String group) {
            this.title = title;
            this.vicinity = vicinity;
            this.position = new GeoCoordinate(latitude, longitude);
            this.category = category;
            this.group = group;
        }
    }

    static final List<Place> ALL = Collections.unmodifiableList(Arrays.asList(
            new Place("Charminar", "Charminar Rd, Char Kaman<br/>Hyderabad 500002",
                    17.3616, 78.4747, "landmark-attraction", "sights-museums"),
            new Place("Laad Bazaar", "Laad Bazaar Rd, Charminar<br/>Hyderabad 500002",
                    17.3612, 78.4726, "shop", "shopping"),
            new Place("Old City Biryani House", "Pathergatti Rd, Charminar<br/>Hyderabad 500002",
                    17.3631, 78.4741, "restaurant", "eat-drink"),
            new Place("Gulzar Houz Tea Stall", "Gulzar Houz, Charminar<br/>Hyderabad 500002",
                    17.3627, 78.4749, "coffee-tea", "eat-drink"),
            new Place("Charminar Police Station", "Sardar Mahal, Charminar<br/>Hyderabad 500002",
                    17.3606, 78.4760, "police-emergency", "business-services"),
            new Place("Pathergatti ATM", "Pathergatti Rd<br/>Hyderabad 500002",
                    17.3642, 78.4738, "atm-bank-exchange", "business-services"),
            new Place("Madina Guest House", "Madina Circle, Pathergatti<br/>Hyderabad 500002",
                    17.3660, 78.4732, "hotel", "accommodation"),
            new Place("Salar Jung Museum", "Salar Jung Rd, Darulshifa<br/>Hyderabad 500002",
                    17.3713, 78.4804, "museum", "sights-museums"),
            new Place("Osmania General Hospital", "Afzal Gunj<br/>Hyderabad 500012",
                    17.3727, 78.4760, "hospital-health-care-facility", "facilities"),
            new Place("State Central Library", "Afzal Gunj<br/>Hyderabad 500012",
                    17.3762, 78.4817, "library", "facilities"),
            new Place("Mahatma Gandhi Bus Station", "Imlibun, Gowliguda<br/>Hyderabad 500024",
                    17.3784, 78.4836, "public-transport", "transport"),
            new Place("Puranapul Fuel Station", "Puranapul Rd<br/>Hyderabad 500064",
                    17.3700, 78.4620, "petrol-station", "business-services"),
            new Place("Nehru Zoological Park", "Bahadurpura<br/>Hyderabad 500064",
                    17.3511, 78.4513, "recreation", "leisure-outdoor"),
            new Place("General Post Office", "Abids Rd, Abids<br/>Hyderabad 500001",
                    17.3880, 78.4760, "post-office", "business-services"),
            new Place("Hyderabad Deccan Railway Station", "Nampally<br/>Hyderabad 500001",
                    17.3924, 78.4675, "railway-station", "transport"),
            new Place("Ravindra Bharathi", "Saifabad, Lakdikapul<br/>Hyderabad 500004",
                    17.4000, 78.4670, "theatre-music-culture", "going-out"),
            new Place("Birla Mandir", "Hill Fort Rd, Naubat Pahad<br/>Hyderabad 500004",
                    17.4062, 78.4691, "religious-place", "facilities"),
            new Place("Lumbini Park", "Khairatabad<br/>Hyderabad 500004",
                    17.4100, 78.4721, "recreation", "leisure-outdoor"),
            new Place("Hussain Sagar Lake", "Tank Bund Rd<br/>Hyderabad 500080",
                    17.4239, 78.4738, "body-of-water", "natural-geographical"),
            new Place("Golconda Fort", "Ibrahim Bagh<br/>Hyderabad 500008",
                    17.3833, 78.4011, "landmark-attraction", "sights-museums"),
            new Place("KBR National Park", "Road No. 2, Jubilee Hills<br/>Hyderabad 500033",
                    17.4239, 78.4233, "forest-heath-vegetation", "natural-geographical"),
            new Place("Secunderabad Railway Station", "Secunderabad<br/>Hyderabad 500025",
                    17.4337, 78.5016, "railway-station", "transport"),
            new Place("Rajiv Gandhi International Airport", "Shamshabad<br/>Hyderabad 500108",
                    17.2403, 78.4294, "airport", "transport")));

    private Places() {
    }
}
