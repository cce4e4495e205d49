package calvinix.lechal.pod.nearbymodels;

import java.util.List;

/**
 * One result of a nearby-places search: its name, its vicinity and its photos.
 */
public class NearbyPlace {
    public String name;
    public String vicinity;
    public List<Photo> photos;
}
