package com.lannevan.core.kernel.search.tail;

import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.TailLsResult;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.tail.AbstractTailReader;

/**
 * The tail service of a data source kind: it tails the files of the data
 * source with the tasks its subclass creates and lists tailed folders and
 * wildcards with its listing tasks. The tail tasks run on the reader
 * scheduler, the listing tasks run in the calling thread.
 *
 * @param <P> the tailed file
 * @param <R> the entries read from a file
 * @param <L> the tailed path (a file, folder or wildcard)
 */
public abstract class AbstractTailTaskFactory<P extends EntryHeader, R extends ResultEntry, L extends FileSystemPath2>
        extends AbstractTailReader<P, R, L> {

    /**
     * The scheduler the tail tasks run on.
     */
    protected TaskManager scheduler;

    public void setReaderScheduler(TaskManager scheduler) {
        this.scheduler = scheduler;
        setSink(scheduler);
    }

    public void setDefaultDateTimeOutputFormat(String dateTimeOutputFormat) {
        setDateFormat(dateTimeOutputFormat);
    }

    /**
     * Creates the task which tails one file.
     *
     * @param context builds the entries of the file
     * @param startOffset the number of bytes before the end of the file the tail starts with
     * @param callback receives the entries
     * @param previousState the state of an earlier tail of the file, or null
     * @return the task
     */
    protected abstract ManagedTask createTask(EntryBuilder context, int startOffset, ValueLogger<R> callback,
            TailTaskState previousState);

    /**
     * Creates the task which lists the files of a tailed path.
     *
     * @param path the tailed path
     * @param callback receives the listing
     * @param result the previous listing
     * @return the task
     */
    protected abstract ManagedTask createLsTask(L path, ValueLogger<TailLsResult> callback, TailLsResult result);

    @Override
    protected ManagedTask buildQuery(L report, ValueLogger<TailLsResult> collector, TailLsResult offsetTask) {
        return createLsTask(report, collector, offsetTask);
    }

    @Override
    protected ManagedTask readChunk(EntryBuilder entryBuilder, int startOffset, ValueLogger<R> collector,
            TailTaskState statistics) {
        return createTask(entryBuilder, startOffset, collector, statistics);
    }
}
