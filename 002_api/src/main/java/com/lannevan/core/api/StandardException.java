/*
 * Thin ApiException subtype adding no state; each constructor forwards to the ApiException
 * constructor of the same shape, so the cause-only form reuses the cause's message.
 */
package com.lannevan.core.api;

/**
 * General purpose exception does nest a single cause.
 */
public class StandardException extends ApiException {
    private static final long serialVersionUID = 1L;

    public StandardException(final Throwable _cause) {
        super(_cause);
    }

    public StandardException(final String _msg) {
        super(_msg);
    }

    public StandardException(final String _msg, Throwable cause) {
        super(_msg, cause);
    }

}
