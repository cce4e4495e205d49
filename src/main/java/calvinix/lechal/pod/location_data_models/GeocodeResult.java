/*
 * Holds a decoded geocoding reply: a list of Address results and a status string.
 */
package calvinix.lechal.pod.location_data_models;

import java.util.List;

public class GeocodeResult {
    public List<Address> results;
    public String status;

    public List<Address> getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }
}
