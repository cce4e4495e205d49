package app.sync;

/**
 * Helpers shared by the sync code and the screens.
 */
public class StringUtils {

    /**
     * Compares two texts; a null text equals nothing.
     */
    public static boolean equalsText(String text, String other, boolean ignoreCase) {
        if (text == null) {
            return false;
        }
        return ignoreCase ? text.equalsIgnoreCase(other) : text.equals(other);
    }
}
