package com.lannevan.core.kernel.pipeline;

import com.lannevan.core.api.entry.log.ValueLogger;

/**
 * Read task can use this or some subtype as a destination for its result.
 */
public interface ResultConsumer<T> extends ValueLogger<T> {

    @Override
    void accept(T entry);
}
