/*
 * Holds one message string, which getMessage returns unchanged.
 */
package calvinix.lechal.pod.beans;

public class Achievement {
    public String message;

    public String getMessage() {
        return message;
    }
}
