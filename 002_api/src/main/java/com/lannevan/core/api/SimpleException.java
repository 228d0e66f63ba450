/*
 * ApiException subtype built from a message text alone.
 */
package com.lannevan.core.api;

public class SimpleException extends ApiException {

    public SimpleException(final String _msg) {
        super(_msg);
    }
}
