package calvinix.lechal.pod.location_data_models;

import java.util.Comparator;

/**
 * Puts favourites before non-favourites. If both are favourites, they compare as equal.
 */
public class PlaceFavouriteComparator implements Comparator<Place> {
    @Override
    public int compare(Place place1, Place place2) {
        if (Place.isFavourite(place1)) {
            return Place.isFavourite(place2) ? 0 : -1;
        } else if (Place.isFavourite(place2)) {
            return 1;
        }
        return 0;
    }
}
