/*
 * An error-level Message built from plain text.
 */
package com.lannevan.core.api.detection;

public class SimpleError extends Message {

    public SimpleError(final String message) {
        super(Level.ERROR, message);
    }
}
