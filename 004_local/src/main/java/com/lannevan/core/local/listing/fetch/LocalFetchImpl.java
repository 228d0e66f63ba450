/*
 * Serves reads of local files in two modes. The synchronous methods build a RangeFetch or
 * TailFetch and return its entry. The async methods wrap the same read in a FetchTask for the task
 * manager, and the task hands the entry or the failure to a ValueLogger. Reads from the start are
 * a RangeFetch from byte 0, refreshes are a TailFetch, and only loadRangeAsyncExecutor gives the
 * fetch a level identifier.
 */
package com.lannevan.core.local.listing.fetch;

import com.lannevan.core.api.detectors.EntryDetector;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.api.search.engine.TailSource;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.loglevel.LogLevelIdentifierFactory;
import com.lannevan.core.kernel.task.BaseTask;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.stream.LocalStreamSource;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Fetches the content of local files: the first bytes, the last bytes, or a byte range.
 * The asynchronous variants run the same read as a task of the scheduler and hand the entry to the consumer.
 */
public class LocalFetchImpl implements EntryDetector<LocalFilePath, ResultEntry> {

    private final LocalStreamSource streamSource;

    private final TaskManager scheduler;

    public LocalFetchImpl(LocalStreamSource streamSource, TaskManager scheduler) {
        this.streamSource = streamSource;
        this.scheduler = scheduler;
    }

    @Override
    public ResultEntry loadOne(LocalFilePath header, long length, EventLogger logger) {
        // A null logger becomes an empty Optional and, through contextOf, a null context.
        return readFirst(header, length, Optional.ofNullable(logger), contextOf(logger));
    }

    @Override
    public ResultEntry refreshOne(LocalFilePath header, long length, EventLogger logger) {
        return readLast(header, length, Optional.ofNullable(logger), contextOf(logger));
    }

    @Override
    public ResultEntry loadRange(LocalFilePath header, ByteRange range, EventLogger logger) {
        return new RangeFetch(streamSource, header, range, Optional.ofNullable(logger), Optional.empty(),
                contextOf(logger)).read();
    }

    @Override
    public void loadAsync(LocalFilePath header, long length, ValueLogger<ResultEntry> entry) {
        // No EventLogger is passed, and the context comes from the ValueLogger that also receives
        // the entry.
        submit(entry, () -> readFirst(header, length, Optional.empty(), entry.getContext()));
    }

    @Override
    public void refreshAsync(LocalFilePath header, long length, ValueLogger<ResultEntry> entry) {
        submit(entry, () -> readLast(header, length, Optional.empty(), entry.getContext()));
    }

    @Override
    public void loadRangeAsync(LocalFilePath header, ByteRange range, ValueLogger<ResultEntry> consumer) {
        submit(consumer, () -> new RangeFetch(streamSource, header, range, Optional.empty(), Optional.empty(),
                consumer.getContext()).read());
    }

    @Override
    public void loadRangeAsyncExecutor(LocalFilePath header, ByteRange range, ValueLogger<ResultEntry> consumer,
                                       TailSource src) {
        // A null source leaves the Optional empty. The identifier is built here on the calling
        // thread, before the task is submitted.
        Optional<EntryLoader> levels = Optional.ofNullable(src).map(LogLevelIdentifierFactory::create);
        submit(consumer, () -> new RangeFetch(streamSource, header, range, Optional.empty(), levels,
                consumer.getContext()).read());
    }

    private ResultEntry readFirst(LocalFilePath header, long length, Optional<EventLogger> logger,
                                 FlaggedDescriptor context) {
        // The first length bytes are read as ByteRange(0, length); no level identifier is passed.
        return new RangeFetch(streamSource, header, new ByteRange(0, length), logger, Optional.empty(), context)
                .read();
    }

    private ResultEntry readLast(LocalFilePath header, long length, Optional<EventLogger> logger,
                                 FlaggedDescriptor context) {
        // Refresh goes through TailFetch with the given length instead of a range from zero.
        return new TailFetch(streamSource, header, length, logger, context).read();
    }

    private static FlaggedDescriptor contextOf(EventLogger logger) {
        return logger != null ? logger.getContext() : null;
    }

    private void submit(ValueLogger<ResultEntry> consumer, Supplier<ResultEntry> read) {
        // The read itself runs in FetchTask.begin, not during this call's construction of the
        // task.
        scheduler.submit(new FetchTask(consumer, read));
    }

    private static final class FetchTask extends BaseTask {

        private final ValueLogger<ResultEntry> consumer;

        private final Supplier<ResultEntry> read;

        FetchTask(ValueLogger<ResultEntry> consumer, Supplier<ResultEntry> read) {
            super(consumer);
            this.consumer = consumer;
            this.read = read;
        }

        @Override
        public void begin() {
            try {
                // accept receives the entry only when the read ends without a RuntimeException;
                // otherwise error gets the exception.
                consumer.accept(read.get());
            } catch (RuntimeException e) {
                consumer.error(e);
            } finally {
                // Runs after either accept or error, and also when an Error escapes, so every run
                // of the task ends by closing the consumer.
                consumer.close();
            }
        }
    }
}
