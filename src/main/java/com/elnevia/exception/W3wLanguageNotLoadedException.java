/*
 * Unchecked exception holding just a message; throwers need no throws clause.
 */
package com.elnevia.exception;

public class W3wLanguageNotLoadedException extends RuntimeException {
    public W3wLanguageNotLoadedException(String message) {
        super(message);
    }
}
