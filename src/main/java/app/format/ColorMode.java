/*
 * Three color mode constants, declared in the order BLUE, THEN, WHITE.
 */
package app.format;

public enum ColorMode {
    BLUE(0), THEN(1), WHITE(2);

    ColorMode(int value) {}
}
