/*
 * Tails a local file. Each time a reader is created it measures the file, decides whether the file
 * is missing, seen for the first time, or still matches its stored checksum marker, and reads only
 * the byte range that results. Its state is a TailOffsetRange holding an offset and a marker from
 * ChunkChecksum. When a marker exists, the checksum up to the old offset is recomputed, and a
 * mismatch or failure yields a replaced state. Failures while computing the state are retried up
 * to MAX_RETRIES attempts with a short pause. The chosen range is read by a ChunkReadTask over
 * LocalTailChunkReader, which opens only that range and shifts chunk positions back to file
 * offsets.
 */
package com.lannevan.core.local.tail;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.StandardException;
import com.lannevan.core.api.parsing.chunk.ReadChunk;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.api.tail.TailOffsetRange;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.task.PrimaryTask;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.reader.ChunkSink;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.pipeline.read.chunk.ChunkReadTask;
import com.lannevan.core.kernel.rules.DenyRule;
import com.lannevan.core.kernel.tail.AbstractTailTask;
import com.lannevan.core.kernel.tail.Range;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.reader.CachedReader;
import com.lannevan.core.local.stream.LocalStreamSource;

import java.io.BufferedReader;
import java.io.IOException;

class LocalTailTask extends AbstractTailTask<LocalFilePath> implements PrimaryTask {

    /**
     * Attempts allowed in computeStateWithRetry: after the fifth failed attempt, ApiException is
     * thrown.
     */
    protected static final long MAX_RETRIES = 5L;

    private final LocalStreamSource localStore;

    private final FlaggedDescriptor sourceFactory;

    LocalTailTask(final TaskManager scheduler, final LocalStreamSource store, final EntryBuilder context,
            final int startOffset, final ValueLogger<ResultEntry> callback, final TailTaskState previousState,
            final FlaggedDescriptor sourceFactory) {
        super(scheduler, context, startOffset, callback, previousState);
        this.localStore = store;
        this.sourceFactory = sourceFactory;
    }

    /**
     * Always throws ApiException with MESSAGES[0].
     */
    public void unsupported() {
        throw new ApiException(MESSAGES[0]);
    }

    /**
     * loadChunkInfo must run first, since it sets both range and position. A non-empty range gets
     * a new chunkReader. When useFallback is 0 the method stops there; otherwise, and whenever the
     * range is empty, recordBytes(0L) is also called. When hasNewData is false it returns with
     * neither a reader nor recordBytes.
     */
    @Override
    protected void createReader() {
        range = loadChunkInfo();
        if (range.isNotEmpty()) {
            if (!hasNewData()) {
                return;
            }
            onMessage(new StringBuilder(MESSAGES[1]).append(range).toString());
            chunkReader = createChunkReader(range);
            if (LocalTailTaskFactory.useFallback == 0) {
                return;
            }
        }
        recordBytes(0L);
    }

    /**
     * True when the position is unknown, belongs to a different file, or the range has content.
     * Inside createReader it is reached only with a non-empty range.
     */
    private boolean hasNewData() {
        if (!position.isKnown() || !position.isSameFile() || range.isNotEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * computeRange must see the old position before it is overwritten with the new state; swapping
     * these lines would compare the new state with itself.
     */
    private Range loadChunkInfo() {
        TailOffsetRange newState = computeTailState();
        Range chunk = computeRange(position, newState);
        position = newState;
        return chunk;
    }

    // A replaced file is read again from its start.
    @Override
    protected Range computeRange(final TailOffsetRange previousPosition, final TailOffsetRange position) {
        // Example: a state that is not the same file and not missing, at offset 3,000, yields
        // Range.of(0, 3000). Every other case, a missing file included, uses the base rule.
        if (Boolean.FALSE.equals(position.isSameFile()) && !position.isMissing()) {
            return Range.of(0L, position.getOffset());
        }
        return super.computeRange(previousPosition, position);
    }

    /**
     * A missing file takes precedence. A first look with an unknown position records only the
     * current length, with no checksum I/O.
     */
    private TailOffsetRange computeTailState() {
        if (!source.getFile().exists()) {
            return TailOffsetRange.missing();
        }
        if (!position.isKnown()) {
            return TailOffsetRange.initial(source.getFile().length());
        }
        return computeStateWithRetry();
    }

    /**
     * Calls computeStateOnce until it succeeds, counting StandardException failures. When
     * useFallback is 0 the limit check also runs before the first attempt, where retries is 0 and
     * cannot trip it.
     */
    private TailOffsetRange computeStateWithRetry() {
        int retries = 0;
        boolean shouldRetry = LocalTailTaskFactory.useFallback == 0;
        while (true) {
            if (shouldRetry) {
                if (retries >= MAX_RETRIES) {
                    throw new ApiException(
                            new StringBuilder(MESSAGES[3]).append(source.getPath())
                                    .toString());
                }
                shouldRetry = false;
                continue;
            }
            try {
                return computeStateOnce();
            } catch (StandardException e) {
                handleRetry(e);
                retries++;
                shouldRetry = true;
            }
        }
    }

    /**
     * A fresh ChunkChecksum per call limits its cache to this one check. If a marker is stored,
     * the checksum up to the old offset must match it. A mismatch, or a StandardException such as
     * an old offset of 5,000 in a file now 3,000 bytes long, yields a replaced state at the
     * current length. Otherwise the new state carries a checksum up to the current length, which
     * hits the cache when the length is unchanged.
     */
    private TailOffsetRange computeStateOnce() {
        long currentLength = source.getFile().length();
        ChunkChecksum checksum = new ChunkChecksum(localStore, sourceFactory);
        if (position.getMarker() != null) {
            try {
                if (!checksum.checksumOf(source, position.getOffset())
                        .equals(position.getMarker())) {
                    return TailOffsetRange.replaced(currentLength);
                }
            } catch (StandardException e) {
                onError(MESSAGES[2], e);
                return TailOffsetRange.replaced(currentLength);
            }
        }
        // A StandardException here, for example when the file shrinks after currentLength was
        // read, is not caught and goes to the retry loop.
        return TailOffsetRange.ofMarker(currentLength, checksum.checksumOf(source, currentLength));
    }

    /**
     * Reports the failure through onError and pauses 30 ms before the next attempt; an interrupt
     * only cuts the pause short.
     */
    private void handleRetry(StandardException e) {
        onError(e.getMessage(), e);
        try {
            Thread.sleep(30L);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Wraps the range in a LocalTailChunkReader using the task's chunk sizes, sends results
     * through TailChunkCallback, and runs the reader under a DenyRule.
     */
    private ChunkReadTask createChunkReader(final Range chunkInfo) {
        final TailChunkCallback chunkCallback = new TailChunkCallback(dataSource, taskManager,
                collector);
        final LocalTailChunkReader chunkReader = new LocalTailChunkReader(chunkInfo, localStore, chunkSize,
                maxChunkSize, source, chunkCallback, sourceFactory);
        return new ChunkReadTask(chunkReader, collector,
                new DenyRule());
    }

    /**
     * A CachedReader restricted to one Range of the tailed file.
     */
    class LocalTailChunkReader extends CachedReader {
        private final Range chunkInfo;

        public LocalTailChunkReader(final Range chunkInfo,
                final LocalStreamSource store, final int chunkSize, final int maxChunkSize,
                final LocalFilePath path, final ChunkSink callback,
                final FlaggedDescriptor sourceFactory) {
            super(store, chunkSize, maxChunkSize, path, callback, sourceFactory);
            this.chunkInfo = chunkInfo;
        }

        @Override
        protected void onOpen(final int readTimeout) {
            try {
                // Opens the reader only between chunkInfo's start and end, so bytes outside the
                // range are not read; an IOException is rethrown as the unchecked ApiException.
                reader = new BufferedReader(
                        LocalTailTask.this.localStore.openReader(dataSource, new ByteRange(
                                chunkInfo.getStart(), chunkInfo.getEnd()), listener));
            } catch (final IOException e) {
                throw new ApiException(e);
            }
        }

        @Override
        protected void onChunk(final ReadChunk chunk) {
            // Chunk offsets are relative to the tailed range; shift them to file offsets.
            super.onChunk(
                    ReadChunk.toBuilder(chunk).withPosition(chunkInfo.getStart() + chunk.getPosition()).build());
        }

    }

    private static final String[] MESSAGES;

    // Decodes the message table.
    static {
        String[] decoded = new String[4];
        String[] slots = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        // Each pass stores one value: slot 0 first, then slots 1, 2 and 3, after which the array
        // is published as MESSAGES.
        decode: while (true) {
            int step = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] current = buffer;
                    int offset = position;
                    while (true) {
                        char original = current[offset];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 89;
                                break;
                            case 1:
                                key = 127;
                                break;
                            case 2:
                                key = 66;
                                break;
                            case 3:
                                key = 35;
                                break;
                            default:
                                key = 96;
                                break;
                        }
                        current[offset] = (char) (original ^ key);
                        position++;
                        if (end != 0) {
                            break;
                        }
                        current = buffer;
                        offset = end;
                    }
                    state = 1;
                    continue;
                }
                if (end <= position) {
                    String value = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            slots[index] = value;
                            slots = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            slots[index] = value;
                            slots = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            slots[index] = value;
                            MESSAGES = decoded;
                            break decode;
                        default:
                            slots[index] = value;
                            slots = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }
}
