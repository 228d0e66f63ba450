package com.lannevan.core.kernel.pipeline;

import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.detectors.TaskDetector;

/**
 * Builds a tail task.
 */
public interface TailTaskFactory extends TaskFactory<TaskDetector<EntryHeader, ResultEntry, FileSystemPath2>, ResultEntry> {

    /**
     * Gets the guarded sink.
     *
     * @return Sink.
     */
    EventLogger getSink();

    /**
     * Run task with state.
     *
     * @param task  Task to run.
     * @param job   Tail definition.
     * @param sink  Output sink.
     * @param state Persistence of the job state.
     */
    void executeWithTail(TaskDetector<EntryHeader, ResultEntry, FileSystemPath2> task,
                         EntryHeader job,
                         ValueLogger<ResultEntry> sink,
                         TailTaskState state);
}
