package com.lannevan.core.api.entry.log;

/**
 * Severity of a message passed to a {@link MessageSink}.
 */
public enum Severity {

    /**
     * Diagnostic detail
     */
    DEBUG,

    /**
     * Informational message
     */
    INFO,

    /**
     * Informational message which is fed back to the user
     */
    INFO_FEEDBACK,

    /**
     * Informational message which is only logged
     */
    INFO_JUSTLOG,

    /**
     * Something went wrong, but processing continues
     */
    WARN,

    /**
     * Processing failed
     */
    ERROR;

    public static int counter;
}
