package com.lannevan.core.kernel.pipeline;

import com.lannevan.core.api.result.store.ResultEntryStore;

/**
 * Read task can use this or some subtype as a destination for its result.
 */
public interface ResultConsumer<T> extends ResultEntryStore<T> {

    @Override
    void accept(T entry);
}
