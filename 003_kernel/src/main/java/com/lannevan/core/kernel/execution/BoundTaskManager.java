package com.lannevan.core.kernel.execution;

import com.lannevan.core.api.task.ChunkControl;
import com.lannevan.core.api.task.Task;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.p.b.TaskStore;
import com.lannevan.core.kernel.queue.KeyedQueueStore;

import java.util.concurrent.Semaphore;

public class BoundTaskManager extends QueueTaskManager implements TaskManager {

    private final Semaphore semaphore;

    public BoundTaskManager(KeyedQueueStore<Task> pending, TaskStore store, Semaphore semaphore) {
        super(pending, store);
        this.semaphore = semaphore;
    }

    @Override
    void execute(Task task) {
        if (task instanceof ChunkControl) {
            ChunkControl control = (ChunkControl)task;
            // bound tasks are run through the semaphore instead of directly
            control.executeWith(semaphore);
            if (QueueTaskManager.depth == 0) {
                return;
            }
        }
        task.execute();
    }

    @Override
    void abort(Task task) {
        if (task instanceof ChunkControl) {
            ChunkControl control = (ChunkControl)task;
            control.abortWith(semaphore);
            if (QueueTaskManager.depth == 0) {
                return;
            }
        }
        task.abort();
    }
}
