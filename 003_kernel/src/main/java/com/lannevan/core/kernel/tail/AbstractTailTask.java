package com.lannevan.core.kernel.tail;

import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.tail.TailOffsetRange;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.parsing.chunk.ReadChunk;
import com.lannevan.core.api.scheduling.Expirable;
import com.lannevan.core.api.scheduling.SemaphoreSupport;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.pipeline.read.chunk.ChunkForwarder;
import com.lannevan.core.kernel.pipeline.read.chunk.ChunkReadTask;
import com.lannevan.core.kernel.task.AbstractTask;

import java.text.MessageFormat;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

/**
 * An asynchronous algorithm to drive a tail command to completion which does
 * not use a thread per task.
 */
public abstract class AbstractTailTask<D extends EntryHeader> extends AbstractTask implements Expirable, SemaphoreSupport {
    private static final Logger LOG = Logger.getLogger(AbstractTailTask.class);
    private static final int DEFAULT_STEP = 2;
    /**
     * The default chunk size - 256 k.
     */
    protected static final int DEFAULT_CHUNK_SIZE = 256 * 1024;
    /**
     * The number of empty reads tolerated before they count as excessive.
     */
    protected static final int DEFAULT_RESET_COUNT = 2;
    protected int chunkSize = DEFAULT_CHUNK_SIZE;
    protected int maxChunkSize = DEFAULT_CHUNK_SIZE * 2;
    /**
     * The state of an earlier run, or null if there is none.
     */
    protected final TailTaskState state;
    protected final boolean hasState;
    /**
     * The current tail position.
     */
    protected TailOffsetRange position;
    /**
     * The datasource.
     */
    protected final D source;
    /**
     * A start offset for a tail task.
     */
    protected final int startOffset;
    /**
     * The builder which provides the datasource.
     */
    protected final EntryBuilder dataSource;
    /**
     * The collector to which results are sent.
     */
    protected final ValueLogger<ResultEntry> collector;
    protected final TaskManager taskManager;
    /**
     * The current chunk reader, or null.
     */
    protected ChunkReadTask chunkReader;

    /**
     * The total number of bytes currently retrieved.
     */
    private long totalBytes = 0;
    private long lastDelta = 0L;
    protected long idleCount = 0L;
    protected long emptyReads = 0L;

    protected long backoffMillis = 100L;
    protected long offset = 0L;
    /**
     * True while the last chunk read returned no data.
     */
    protected boolean expectingMore = true;
    protected long timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
    protected static final long DEFAULT_TIMEOUT_MILLIS = 225000L;
    protected static final long MAX_BACKOFF_MILLIS = 500L;
    protected static final long MIN_BACKOFF_MILLIS = 10L;
    public static int callCount;
    protected Range range = Range.empty();
    protected AbstractTailTask(
            TaskManager taskManager,
            EntryBuilder dataSource,
            int startOffset,
            ValueLogger<ResultEntry> collector,
            TailTaskState state) {
        super(collector);
        this.taskManager = taskManager;
        this.dataSource = dataSource;
        this.source = (D) dataSource.getContext();
        this.collector = collector;
        this.startOffset = startOffset;
        this.state = state;

        if (state != null) {
            try {
                position = state.getPosition();
                offset = state.getOffset();
            } catch (IllegalArgumentException t) {
                throw t;
            }
            hasState = true;
            return;
        }
        // There is no state, so start from a fresh position.
        position = TailOffsetRange.initial();
        hasState = false;
    }

    protected abstract void createReader();

    protected void onMessage(String message) {
    }

    protected void onError(String message, Exception error) {
    }

    /**
     * Records the number of bytes returned by a read. A read of no bytes
     * counts as an empty read; a negative count is rejected.
     *
     * @param delta the number of bytes read
     */
    protected void recordBytes(long delta) {
        totalBytes += delta;
        if (delta > 0L) {
            emptyReads = 0L;
        }
        else if (delta == 0L) {
            emptyReads++;
        }
        else {
            throw new IllegalArgumentException();
        }
        onMessage(new StringBuilder(messages[1]).append(emptyReads).toString());
        lastDelta = delta;
    }

    @Override
    public void begin() {
        acquire(null);
    }

    /**
     * Updates the state once the chunk reader has finished.
     */
    protected void updateState() {
        try {
            if (!hasState) {
                return;
            }
            Assert.isTrue(position.isValid());
            if (position.isKnown()) {
                Assert.isTrue(position.isSameFile() != null);
                if (position.isSameFile()) {
                    if (state.isTerminated()) {
                        state.setPosition(position);
                        onMessage(messages[3]);
                        active = false;
                    }
                    else {
                        TailTaskState.ResetEmptyReads result = state.checkReset(position, hasExcessEmptyReads());
                        if (hasExcessEmptyReads()) {
                            if (result == TailTaskState.ResetEmptyReads.YES) {
                                emptyReads = 0;
                            }
                            else {
                                onMessage(messages[2]);
                                active = false;
                            }
                        }
                    }
                }
                else {
                    state.markRotated();
                    onMessage(messages[5]);
                    active = false;
                }
                state.setOffset(offset);
                return;
            }
            state.markUnknown();
            onMessage(messages[4]);
            active = false;
            return;
        } catch (IllegalArgumentException t) {
            throw t;
        }
    }

    /**
     * Runs one poll of the tail command: deactivates the task if an earlier
     * run is already terminated, otherwise drives the chunk reader, updates
     * the state once the reader is done and adjusts the backoff.
     *
     * @param semaphore the semaphore which may be null.
     */
    @Override
    public void acquire(Semaphore semaphore) {
        if (hasState) {
            if (chunkReader == null) {
                if (state.isTerminated()) {
                    // the earlier run is already terminated, so deactivate the task
                    state.deactivate();
                    onMessage(messages[0]);
                    active = false;
                    return;
                }
            }
        }
        ensureReader();
        if (chunkReader != null) {
            chunkReader.acquire(semaphore);
            if (!chunkReader.isExpired()) {
                try {
                    //perform any cleanup
                    chunkReader.stop();
                } finally {
                    updateState();
                    chunkReader = null;
                }
                return;
            }
        }
        else {
            updateState();
        }
        adjustBackoff();
    }

    private void ensureReader() {
        if (chunkReader == null) {
            createReader();
            idleCount = 0L;
        }
    }

    /**
     * Adjusts the backoff after a poll from the size of the last read and the
     * number of empty reads, keeping it between the minimum and maximum.
     */
    private void adjustBackoff() {
        if (lastDelta > 0L) {
            if (!expectingMore) {
                if (lastDelta >= DEFAULT_TIMEOUT_MILLIS) {
                    // decrease further with each such poll
                    idleCount++;
                    backoffMillis -= idleCount * 100L;
                }
                else {
                    idleCount = 0L;
                    // step the backoff towards a reference derived from the last read
                    long referenceMillis = MAX_BACKOFF_MILLIS - (lastDelta / 1000L);
                    if (referenceMillis < backoffMillis) {
                        backoffMillis -= 25L;
                    }
                    else {
                        backoffMillis += 25L;
                    }
                }
            }
        }
        else {
            idleCount = 0L;
            backoffMillis += (emptyReads * (DEFAULT_STEP * 25));
        }
        backoffMillis = Math.min(backoffMillis, MAX_BACKOFF_MILLIS);
        backoffMillis = Math.max(backoffMillis, MIN_BACKOFF_MILLIS);
        LOG.info(
                MessageFormat.format(
                messages[6],
                source.getName(),
                lastDelta,
                backoffMillis,
                emptyReads,
                idleCount));
    }

    @Override
    public long getRemaining() {
        return backoffMillis;
    }

    private boolean hasExcessEmptyReads() {
        return (emptyReads > DEFAULT_RESET_COUNT);
    }

    @Override
    public boolean isExpired() {
        if (!hasState) {
            return true;
        }
        return active;
    }

    @Override
    public void stop() {
        if (chunkReader != null) {
            try {
                chunkReader.stop();
            } finally {
                if (!chunkReader.isExpired()) {
                    chunkReader = null;
                }
            }
        }
    }

    /**
     * Passes the semaphore on to the chunk reader and drops the reader once
     * it is no longer ready.
     *
     * @param semaphore a semaphore
     */
    @Override
    public void release(Semaphore semaphore) {
        if (chunkReader != null) {
            try {
                chunkReader.release(semaphore);
            } finally {
                if (!chunkReader.isExpired()) {
                    chunkReader = null;
                }
            }
        }
    }

    /**
     * Computes the range to scan between the previous and the new position.
     *
     * @param previousPosition the previous position
     * @param position the new position
     * @return the range to scan
     */
    protected Range computeRange(
            TailOffsetRange previousPosition,
            TailOffsetRange position) {
        try {
            if (position.isEmpty()
                    || (position.isMissing())) {
                return Range.empty();
            }
            if (previousPosition.isInitial()) {
                long start;
                if (position.getOffset() >= startOffset) {
                    start = position.getOffset() - startOffset;
                }
                else {
                    start = 0L;
                }
                return Range.of(start, position.getOffset());
            }
            if (previousPosition.isEmpty()
                    || (previousPosition.isMissing())) {
                return Range.of(0L, position.getOffset());
            }
            else if (position.getOffset() < previousPosition.getOffset()) {
                return Range.of(0L, position.getOffset());
            }
        } catch (IllegalArgumentException t) {
            throw t;
        }
        return Range.of(previousPosition.getOffset(), position.getOffset());
    }

    protected long getLastDelta() {
        return lastDelta;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public D getEntry() {
        return source;
    }

    public boolean isStarted() {
        return hasState;
    }

    public class TailChunkCallback extends ChunkForwarder {
        public TailChunkCallback(
                EntryBuilder dataSource,
                TaskManager taskManager,
                ValueLogger<ResultEntry> collector) {
            super(
                    dataSource,
                    taskManager,
                    collector);
        }

        @Override
        public void write(ReadChunk chunk) {
            final ReadChunk.Builder builder =
                    ReadChunk.toBuilder(chunk)
                            .setIndex(offset);
            final long read = chunk.getLength();
            if (read != 0L) {
                Assert.isTrue(read > 0L);
                recordBytes(read);
                expectingMore = false;
                super.write(builder.build());
            }
            else {
                Assert.isTrue(read == 0L);
                if (expectingMore) {
                    recordBytes(read);
                }
                else {
                    expectingMore = true;
                    super.write(builder.build());
                }
            }
            offset++;
        }
    }
    private boolean active = true;
    private static final String[] messages;

    static {
        String[] encodedStrings = { "", "", "", "", "", "", "" };
        String[] decodedStrings = new String[encodedStrings.length];
        for (int stringPos = 0; stringPos < encodedStrings.length; stringPos++) {
            char[] chars = encodedStrings[stringPos].toCharArray();
            for (int keyIdx = 0; keyIdx < chars.length; keyIdx++) {
                int key;
                switch (keyIdx % 5) {
                    case 0:
                        key = 76;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 104;
                        break;
                    default:
                        key = 31;
                        break;
                }
                chars[keyIdx] = (char) (chars[keyIdx] ^ key);
            }
            decodedStrings[stringPos] = new String(chars).intern();
        }
        messages = decodedStrings;
    }
}
