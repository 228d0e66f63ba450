/*
 * Unchecked exception built only from a cause, whose message it reuses.
 */
package com.lannevan.core.api;

public class CauseException extends ApiException {
    private static final long serialVersionUID = 1L;

    public CauseException(Throwable cause) {
        super(cause);
    }
}
