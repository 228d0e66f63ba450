/*
 * Wraps the queue-driven task manager so that tasks implementing SemaphoreSupport must take a
 * permit from one injected, shared semaphore before they begin, and give it back before they stop.
 * Other tasks begin and stop directly. QueueTaskManager's run path calls execute, and its outcome
 * handling calls abort.
 */
package com.lannevan.core.kernel.execution;

import com.lannevan.core.api.scheduling.SemaphoreSupport;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.p.b.TaskStore;
import com.lannevan.core.kernel.queue.KeyedQueueStore;

import java.util.concurrent.Semaphore;

public class BoundTaskManager extends QueueTaskManager implements TaskManager {

    private final Semaphore semaphore;

    public BoundTaskManager(KeyedQueueStore<ManagedTask> pending, TaskStore store, Semaphore semaphore) {
        super(pending, store);
        this.semaphore = semaphore;
    }

    @Override
    void execute(ManagedTask task) {
        if (task instanceof SemaphoreSupport) {
            SemaphoreSupport control = (SemaphoreSupport)task;
            // bound tasks are run through the semaphore instead of directly
            control.acquire(semaphore);
            if (QueueTaskManager.depth == 0) {
                return;
            }
        }
        task.begin();
    }

    @Override
    void abort(ManagedTask task) {
        if (task instanceof SemaphoreSupport) {
            SemaphoreSupport control = (SemaphoreSupport)task;
            // The permit goes back before stop is called, the reverse of execute, where acquire
            // comes before begin.
            control.release(semaphore);
            if (QueueTaskManager.depth == 0) {
                return;
            }
        }
        task.stop();
    }
}
