package com.lannevan.core.kernel.pipeline;

import com.lannevan.core.api.result.store.ResultEntryStore;
import com.lannevan.core.api.source.service.DataService;
import com.lannevan.core.api.tail.TailTask;
import com.lannevan.core.api.task.Task;

/**
 * Builds tasks and runs them.
 *
 * @param <D> Type of the task.
 * @param <T> Result entry.
 */
public interface TaskFactory<D extends Task, T> {

    /**
     * Build a task.
     *
     * @param services Data service.
     * @return Assembled task.
     */
    D create(DataService services);

    /**
     * Run task.
     *
     * @param task Task to run.
     * @param job  Tail definition.
     * @param sink Output sink.
     */
    void execute(D task, TailTask job, ResultEntryStore<T> sink);
}
