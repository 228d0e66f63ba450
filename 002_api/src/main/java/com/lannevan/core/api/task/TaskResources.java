package com.lannevan.core.api.task;

/**
 * What a task holds until its last owner releases it: kept when the task succeeded, given back otherwise.
 */
public interface TaskResources {

    /** A task that holds nothing. */
    TaskResources NONE = new TaskResources() {
        @Override
        public void commit() {
        }

        @Override
        public void rollback() {
        }
    };

    void commit();

    void rollback();
}
