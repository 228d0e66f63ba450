package com.lannevan.core.kernel.pipeline.read.chunk;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.scheduling.SemaphoreSupport;
import com.lannevan.core.api.parsing.chunk.ReadChunk;
import com.lannevan.core.api.util.GroupingEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.concurrent.Semaphore;

/**
 * Processes a chunk of data.
 */
public class EntryProcessTask extends AbstractTask 
        implements SemaphoreSupport {

    /**
     * The data read in by the {@link com.lannevan.core.kernel.reader.ChunkReader}.
     */
    protected final ReadChunk chunk;

    /**
     * The task delivers the data to this consumer.
     */
    protected final ValueLogger<ResultEntry> consumer;

    protected final EntryBuilder entryReader;
    
    /** Whether the semaphore permits for this chunk were already released. */
    private boolean finished;
    
    /** Largest child value of the last grouping entry. 0 = no group encountered yet. */
    private long maxValue = 0;

    /**
     * Processes data to produce {@link ResultEntry}s.
     *
     * @param entryReader Builds the entry from the raw data.
     * @param chunk       The raw data.
     * @param consumer    Receives the built entries.
     */
    public EntryProcessTask( 
            EntryBuilder entryReader,
            ReadChunk chunk,
            ValueLogger<ResultEntry> consumer) {

        super(consumer);
        this.chunk = chunk;
        this.entryReader = entryReader;
        this.consumer = consumer;
        this.finished = false;
        if (AbstractTask.flag) {
            ++ChunkForwarder.instanceCount;
        }
    }

    /**
     * Processes data entry.
     *
     * @param semaphore 
     */
    @Override
    public void acquire(final Semaphore semaphore) {
        try {
            begin();
        } finally {
            releaseOnce( semaphore );
        }
    }
    @Override
    public void begin() {
        if ( !context.isSystem() ) {

            // Parses all input data contained in the raw data.
            ResultEntry entry = entryReader.build( chunk, context );
            computeMaxValue(entry);
            emit(entry);
        }
    }

    /**
     * Records the largest value among the children of a grouping entry.
     * 
     * @param entry a result entry
     */
    private void computeMaxValue(final ResultEntry entry) {
        if ( entry instanceof GroupingEntry ) {
            long max = 0;
            for (final ResultEntry e: ((GroupingEntry) entry).getEntries()) {
                max = Math.max(e.getIndex(), max);
            }
            maxValue = max;
            Preconditions.checkState( maxValue >= 0 );
        }
    }

    /**
     * Releases the chunk's permits at most once.
     *
     * @param throttle the same throttle as the one we acquired.
     */
    private void releaseOnce(final Semaphore throttle) {
        if ( !finished ) {
            throttle.release( chunk.getByteCount() );
            finished = true;
        }
    }

    /**
     * Emit entry unless it is empty.
     *
     * @param entry a result entry
     */
    private void emit(final ResultEntry entry) {
        if ( !entry.isEmpty() ) {
            consumer.accept( entry );
        }
    }

    /**
     * Releases the permits when the semaphore is released.
     *
     * @param semaphore 
     */
    @Override
    public void release(Semaphore semaphore) {
        releaseOnce( semaphore );
    }

    public long getMaxValue() {
        return maxValue;
    }

    public EntryHeader getJob() {
        return chunk.getEntry();
    }
}
