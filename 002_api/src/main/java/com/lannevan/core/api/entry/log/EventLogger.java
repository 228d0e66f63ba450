package com.lannevan.core.api.entry.log;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.DataSource;

/**
 * Interface of a generic logger.
 */
public interface EventLogger extends MessageSink {
    void info(String message, String value);

    void debug(String message, String value);

    void error(Exception x, String message);

    void setSource(DataSource source);

    /**
     * The entry for which events are logged
     */
    FlaggedDescriptor getContext();
}
