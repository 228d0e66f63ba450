package com.lannevan.core.kernel.pipeline;

import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.detectors.Detector;

/**
 * Builds tasks and runs them.
 *
 * @param <D> Type of the task.
 * @param <T> Result entry.
 */
public interface TaskFactory<D extends Detector, T> {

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
    void execute(D task, EntryHeader job, ValueLogger<T> sink);
}
