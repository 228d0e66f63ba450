/*
 * Gathers the naming, stop, delay, counting and component-source contracts into one task type,
 * with lifecycle hooks, an id and resources.
 */
package com.lannevan.core.api.scheduling;

import com.lannevan.core.api.task.TaskResources;

public interface ManagedTask extends Named, Stoppable, DelayedTask, Countable, ComponentSource {

    void begin();

    void end();

    String getId();

    void incrementAttempts();

    void markRunning();

    void prepare();

    void start();

    TaskResources getResources();

}
