/*
 * Signals that a preferences operation failed, carrying a message and optionally a cause, both
 * handed unchanged to ApiException.
 */
package com.lannevan.core.api.m;

import com.lannevan.core.api.ApiException;

public class PreferencesException extends ApiException {

    private static final long serialVersionUID = 1L;

    public PreferencesException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public PreferencesException(String message) {
        super(message);
    }

}
