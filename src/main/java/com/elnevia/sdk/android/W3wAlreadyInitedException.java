/*
 * Checked exception with only a message; callers must catch or declare it.
 */
package com.elnevia.sdk.android;

public class W3wAlreadyInitedException extends Exception {
    public W3wAlreadyInitedException(String s) {
        super(s);
    }
}
