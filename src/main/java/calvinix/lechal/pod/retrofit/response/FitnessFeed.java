/*
 * Holds one message string, read through getMessage.
 */
package calvinix.lechal.pod.retrofit.response;

public class FitnessFeed {
    public String message;

    public String getMessage() {
        return message;
    }
}
