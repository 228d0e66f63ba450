/*
 * Creates local tail tasks and listing tasks, handing each the configured LocalStreamSource and
 * the callback's context as its FlaggedDescriptor. store and pathResolver are set through setters
 * and must be set before any task is created, or the tasks receive null.
 */
package com.lannevan.core.local.tail;

import com.lannevan.core.api.detectors.ListDetector;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.TailLsResult;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.search.tail.AbstractTailTaskFactory;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.stream.LocalStreamSource;

public class LocalTailTaskFactory
        extends AbstractTailTaskFactory<LocalFilePath, ResultEntry, LocalPath> {

    private LocalStreamSource store;
    private ListDetector<LocalFilePath, LocalPath> pathResolver;
    /**
     * A process-wide flag read by ChunkChecksum and LocalTailTask, 0 by default. It changes the
     * order of steps in their loops and whether createReader also calls recordBytes.
     */
    public static int useFallback;

    public void setStore(final LocalStreamSource store) {
        this.store = store;
    }

    public void setPathResolver(final ListDetector<LocalFilePath, LocalPath> pathResolver) {
        this.pathResolver = pathResolver;
    }

    protected ManagedTask createTask(final EntryBuilder context,
            final int startOffset, final ValueLogger<ResultEntry> callback,
            final TailTaskState previousState) {
        return new LocalTailTask(scheduler, store, context, startOffset, callback,
                previousState, callback.getContext());
    }

    @Override
    protected ManagedTask createLsTask(final LocalPath path,
            final ValueLogger<TailLsResult> callback, final TailLsResult result) {
        // Each listing task gets its own ChunkChecksum, so cached checksums are shared only within
        // that task.
        return new LocalTailLsTask(callback, pathResolver,
                new ChunkChecksum(store, callback.getContext()), path, result);
    }

}
