/*
 * Exception whose message can be given directly or built with String.format.
 */
package com.lannevan.core.api;

public class FormattedException extends ApiException {
    private static final long serialVersionUID = 1L;

    public FormattedException(Throwable _cause) {
        super(_cause);
    }

    public FormattedException(String _msg) {
        super(_msg);
    }

    /**
     * Formats _msg with the arguments, e.g. ("%s missing", "id") gives "id missing". A single
     * Throwable argument selects the (String, Throwable) constructor instead, so nothing is
     * formatted then.
     */
    public FormattedException(String _msg, Object... objects) {
        super(String.format(_msg, objects));
    }

    public FormattedException(String _msg, Throwable nested) {
        super(_msg, nested);
    }
}
