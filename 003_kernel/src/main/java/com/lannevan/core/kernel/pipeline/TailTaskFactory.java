package com.lannevan.core.kernel.pipeline;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.store.DataSourceGuard;
import com.lannevan.core.api.result.store.ResultEntryStore;
import com.lannevan.core.api.tail.AutofindReport;
import com.lannevan.core.api.tail.TailTask;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.task.ReportingTask;

/**
 * Builds a tail task.
 */
public interface TailTaskFactory extends TaskFactory<ReportingTask<TailTask, ResultEntry, AutofindReport>, ResultEntry> {

    /**
     * Gets the guarded sink.
     *
     * @return Sink.
     */
    DataSourceGuard getSink();

    /**
     * Run task with state.
     *
     * @param task  Task to run.
     * @param job   Tail definition.
     * @param sink  Output sink.
     * @param state Persistence of the job state.
     */
    void executeWithTail(ReportingTask<TailTask, ResultEntry, AutofindReport> task,
                         TailTask job,
                         ResultEntryStore<ResultEntry> sink,
                         TailTaskState state);
}
