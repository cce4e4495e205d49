/*
 * Holds two LatLng corners, northeast and southwest, that bound an area.
 */
package calvinix.lechal.pod.location_data_models;

public class Viewport {
    public LatLng northeast;
    public LatLng southwest;

    public LatLng getNortheast() {
        return northeast;
    }

    public LatLng getSouthwest() {
        return southwest;
    }
}
