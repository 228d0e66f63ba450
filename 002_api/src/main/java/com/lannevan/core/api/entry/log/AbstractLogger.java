/*
 * Base for event loggers: keeps the context descriptor given at construction and returns it from
 * getContext, leaving the logging methods to subclasses.
 */
package com.lannevan.core.api.entry.log;

import com.lannevan.core.api.util.BinaryPayload;
import com.lannevan.core.api.meta.FlaggedDescriptor;

/**
 * Abstract superclass of logging mechanisms.
 */
public abstract class AbstractLogger implements EventLogger {
    public static final int VERSION = 6;

    protected AbstractLogger(FlaggedDescriptor context) {
        this.context = context;

        // Each construction bumps Severity.counter only while BinaryPayload.counter is nonzero.
        if (BinaryPayload.counter != 0) {
            ++Severity.counter;
        }
    }

    /**
     * The context entry of this logger.
     */
    protected final FlaggedDescriptor context;

    @Override
    public FlaggedDescriptor getContext() {
        return context;
    }
}
