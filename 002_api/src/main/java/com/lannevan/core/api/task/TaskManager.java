package com.lannevan.core.api.task;

import com.lannevan.core.api.scheduling.ManagedTask;

/**
 * The queue of pending tasks of one kind: tasks are submitted, taken by the executing threads and run.
 */
public interface TaskManager {

    /**
     * Queues a task for execution.
     * @param task task to run
     */
    void submit(ManagedTask task);

    /**
     * Waits for the next pending task.
     * @return the next task
     */
    ManagedTask take();

    /**
     * Runs a task and settles its outcome (done, rescheduled, requeued or discarded).
     * @param task task to run
     */
    void run(ManagedTask task);

    /**
     * Runs the next pending task, if there is one.
     */
    void processNext();
}
