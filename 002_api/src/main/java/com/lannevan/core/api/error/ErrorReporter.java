package com.lannevan.core.api.error;

import com.lannevan.core.api.entry.log.LifecycleSink;

import org.apache.log4j.Logger;

/**
 * Hands an error over to the sink of the call it belongs to, without ever throwing itself.
 */
public final class ErrorReporter {

    private static final Logger LOG = Logger.getLogger(ErrorReporter.class);

    private ErrorReporter() {
    }

    /**
     * Reports an error to a sink; an error without a sink, or one the sink fails on, is logged.
     * @param handler sink of the call, may be null
     * @param e the error
     */
    public static void report(LifecycleSink handler, Exception e) {
        if (handler == null) {
            LOG.error(e.getMessage(), e);
            return;
        }
        try {
            handler.error(e);
        } catch (RuntimeException failure) {
            LOG.error(e.getMessage(), e);
            LOG.error(failure.getMessage(), failure);
        }
    }
}
