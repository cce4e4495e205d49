/*
 * Holds a location point, a location type string and a Viewport bounding box, each exposed
 * directly and through a getter.
 */
package calvinix.lechal.pod.location_data_models;

public class Geometry {
    public LatLng location;
    public String location_type;
    public Viewport viewport;

    public LatLng getLocation() {
        return location;
    }

    public String getLocation_type() {
        return location_type;
    }

    public Viewport getViewport() {
        return viewport;
    }
}
