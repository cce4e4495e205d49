/*
 * Holds one photo's width, height, reference string and attribution strings.
 */
package calvinix.lechal.pod.nearbymodels;

import java.util.List;

public class Photo {
    public int height;
    public List<String> html_attributions;
    public String photo_reference;
    public int width;
}
