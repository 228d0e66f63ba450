package com.lannevan.core.local.tail;

import com.lannevan.core.api.path.PathResolver;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.callback.ResultCallback;
import com.lannevan.core.api.tail.TailLsResult;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.task.Task;
import com.lannevan.core.kernel.request.SearchRequestContext;
import com.lannevan.core.kernel.search.tail.AbstractTailTaskFactory;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.stream.LocalStreamSource;

public class LocalTailTaskFactory
        extends AbstractTailTaskFactory<LocalFilePath, ResultEntry, LocalPath> {

    private LocalStreamSource store;
    private PathResolver<LocalFilePath, LocalPath> pathResolver;
    public static int useFallback;

    public void setStore(final LocalStreamSource store) {
        this.store = store;
    }

    public void setPathResolver(final PathResolver<LocalFilePath, LocalPath> pathResolver) {
        this.pathResolver = pathResolver;
    }

    protected Task createTask(final SearchRequestContext context,
            final int filterHashCode, final ResultCallback<ResultEntry> callback,
            final TailTaskState previousState) {
        return new LocalTailTask(scheduler, store, context, filterHashCode, callback,
                previousState, callback.getStreamCallback());
    }

    @Override
    protected Task createLsTask(final LocalPath path,
            final ResultCallback<TailLsResult> callback, final TailLsResult result) {
        return new LocalTailLsTask(callback, pathResolver,
                new ChunkChecksum(store, callback.getStreamCallback()), path, result);
    }

}
