package com.lannevan.core.api;

/**
 * An error that cannot be recovered from: the work it stopped is not worth retrying and is reported as a
 * processing failure rather than as a problem of the data.
 */
public class FatalException extends ApiException {
    private static final long serialVersionUID = 1L;

    public FatalException(final String _msg) {
        super(_msg);
    }

    public FatalException(final Throwable _cause) {
        super(_cause);
    }

    public FatalException(final String _msg, Throwable cause) {
        super(_msg, cause);
    }
}
