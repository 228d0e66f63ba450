/*
 * ApiException that can carry one extra string value beside its message; only the two-string
 * constructor sets it.
 */
package com.lannevan.core.api;

/**
 * General purpose exception that allows extra value
 */
public class TaggedException extends ApiException {
    private static final long serialVersionUID = 1L;
    private final String value;

    public TaggedException(final String _msg) {
        super(_msg);
        value = null;
    }

    public TaggedException(final String _msg, final String _value) {
        super(_msg);
        value = _value;
    }

    public TaggedException(final String _msg, Throwable nested) {
        super(_msg, nested);
        value = null;
    }

    /**
     * Null unless the (message, value) constructor was used, which stores the value as given, null
     * included.
     */
    public String getValue() {
        return value;
    }
}
