package calvinix.lechal.pod.location_data_models;

/**
 * One result of a geocoding answer: its formatted address and its geometry.
 */
public class Address {
    public String formatted_address;
    public Geometry geometry;
}
