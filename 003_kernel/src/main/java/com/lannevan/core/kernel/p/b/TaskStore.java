package com.lannevan.core.kernel.p.b;

import com.lannevan.core.api.scheduling.ManagedTask;

/**
 * Registry for live task instances.
 */
public interface TaskStore {

    /**
     * Registers the task with the store, adding a reference to the entry for its key.
     *
     * @param t task to save; not null
     */
    void save(ManagedTask t);

    /**
     * Discards the task.
     *
     * @param t task to discard; not null
     */
    void discard(ManagedTask t);

    /**
     * Releases one reference to the entry for the task's key.
     *
     * @param t task to release; not null
     * @return {@code true} if this was the last reference
     */
    boolean release(ManagedTask t);

    /**
     * Releases one reference to the entry for the task's key.
     *
     * @param t task to finish; not null
     * @return {@code true} if this was the last reference
     */
    boolean finish(ManagedTask t);

    /**
     * Releases one reference to the entry for the task's key.
     *
     * @param t task to mark complete; not null
     * @return {@code true} if this was the last reference
     */
    boolean complete(ManagedTask t);
}
