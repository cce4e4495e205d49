/*
 * Turns bytes into uppercase hex, two digits per byte, high half first.
 */
package app.sync;

public class HexUtils {

    public static final char[] HEX_DIGITS =
            "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF keeps negative bytes in range: -1 becomes 255, printed as FF.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }
}
