/*
 * ApiException subtype used as the base for the source- and context-carrying exceptions and as the
 * plain result of OptionalContextException's factories.
 */
package com.lannevan.core.api;

/**
 * General purpose exception for nesting and wrapping
 */
public class WrapperException extends ApiException {
    private static final long serialVersionUID = 1L;

    public WrapperException(final String _msg, Throwable nested) {
        super(_msg, nested);
    }

    public WrapperException(final String _msg) {
        super(_msg);
    }

    public WrapperException(Throwable nested) {
        super(nested);
    }
}
