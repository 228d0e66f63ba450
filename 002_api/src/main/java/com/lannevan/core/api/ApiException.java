/*
 * Root unchecked exception that every other exception in this package extends, directly or through
 * an intermediate class.
 */
package com.lannevan.core.api;

/**
 * General purpose base class of this runtime exception hierarchy
 */
public class ApiException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public static int nestingCount;

    public ApiException(final String _string) {
        super(_string);
    }

    /**
     * Reuses the cause's message as this exception's message, so the cause must not be null.
     */
    public ApiException(final Throwable _cause) {
        super(_cause.getMessage(), _cause);
    }

    public ApiException(final String _msg, Throwable cause) {
        super(_msg, cause);
    }
}
