package com.lannevan.core.local.tail;

import com.lannevan.core.api.InvalidPathException;
import com.lannevan.core.api.TailLsException;
import com.lannevan.core.api.read.chunk.ReadChunk;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.callback.ResultCallback;
import com.lannevan.core.api.stream.StreamCallback;
import com.lannevan.core.api.tail.StreamOptions;
import com.lannevan.core.api.tail.TailFileState;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.task.TaskHandle;
import com.lannevan.core.api.task.TaskScheduler;
import com.lannevan.core.kernel.callback.ChunkCallback;
import com.lannevan.core.kernel.request.SearchRequestContext;
import com.lannevan.core.kernel.search.exec.runner.SearchRunnable;
import com.lannevan.core.kernel.search.exec.support.DefaultRunnerOptions;
import com.lannevan.core.kernel.search.tail.AbstractTailTask;
import com.lannevan.core.kernel.search.tail.TailChunk;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.reader.CachedReader;
import com.lannevan.core.local.stream.LocalStreamSource;

import java.io.BufferedReader;
import java.io.IOException;

class LocalTailTask extends AbstractTailTask<LocalFilePath> implements TaskHandle {

    protected static final long MAX_RETRIES = 5L;

    private final LocalStreamSource localStore;

    private final StreamCallback sourceFactory;

    LocalTailTask(final TaskScheduler scheduler, final LocalStreamSource store, final SearchRequestContext context,
            final int filterHashCode, final ResultCallback<ResultEntry> callback, final TailTaskState previousState,
            final StreamCallback sourceFactory) {
        super(scheduler, context, filterHashCode, callback, previousState);
        this.localStore = store;
        this.sourceFactory = sourceFactory;
    }

    public void unsupported() {
        throw new InvalidPathException(MESSAGES[0]);
    }

    protected void process() {
        currentChunk = loadChunkInfo();
        if (currentChunk.hasData()) {
            if (!hasNewData()) {
                return;
            }
            log(new StringBuilder(MESSAGES[1]).append(currentChunk).toString());
            runnable = createChunkReader(currentChunk);
            if (LocalTailTaskFactory.useFallback == 0) {
                return;
            }
        }
        finish(0L);
    }

    private boolean hasNewData() {
        if (!hasPrevious || previousState.isModified() == null || previousState.isModified()) {
            return true;
        }
        return false;
    }

    private TailChunk loadChunkInfo() {
        TailFileState newState = computeTailState();
        TailChunk chunk = computeChunk(previousState, newState);
        previousState = newState;
        return chunk;
    }

    private TailFileState computeTailState() {
        if (!((LocalFilePath) target).getFile().exists()) {
            return TailFileState.missing();
        }
        if (!hasPrevious) {
            return TailFileState.initial(((LocalFilePath) target).getFile().length());
        }
        return computeStateWithRetry();
    }

    private TailFileState computeStateWithRetry() {
        int retries = 0;
        boolean shouldRetry = LocalTailTaskFactory.useFallback == 0;
        while (true) {
            if (shouldRetry) {
                if (retries >= MAX_RETRIES) {
                    throw new InvalidPathException(
                            new StringBuilder(MESSAGES[3]).append(((LocalFilePath) target).getPath())
                                    .toString());
                }
                shouldRetry = false;
                continue;
            }
            try {
                return computeStateOnce();
            } catch (TailLsException e) {
                handleRetry(e);
                retries++;
                shouldRetry = true;
            }
        }
    }

    private TailFileState computeStateOnce() {
        long currentLength = ((LocalFilePath) target).getFile().length();
        ChunkChecksum checksum = new ChunkChecksum(localStore, sourceFactory);
        if (previousState.getChecksum() != null) {
            try {
                if (!checksum.checksumOf((LocalFilePath) target, previousState.getLength())
                        .equals(previousState.getChecksum())) {
                    return TailFileState.of(currentLength);
                }
            } catch (TailLsException e) {
                log(MESSAGES[2], e);
                return TailFileState.of(currentLength);
            }
        }
        return TailFileState.of(currentLength, checksum.checksumOf((LocalFilePath) target, currentLength));
    }

    private void handleRetry(TailLsException e) {
        log(e.getMessage(), e);
        try {
            Thread.sleep(30L);
        } catch (InterruptedException ignored) {
        }
    }

    private SearchRunnable createChunkReader(final TailChunk chunkInfo) {
        final TailChunkCallback chunkCallback = new TailChunkCallback(LocalTailTask.this, resultCallback,
                taskState, requestContext);
        final LocalTailChunkReader chunkReader = new LocalTailChunkReader(chunkInfo, localStore, firstResult,
                maxResults, (LocalFilePath) target, chunkCallback, sourceFactory);
        return new SearchRunnable(chunkReader, requestContext,
                new DefaultRunnerOptions());
    }

    class LocalTailChunkReader extends CachedReader {
        private final TailChunk chunkInfo;

        public LocalTailChunkReader(final TailChunk chunkInfo,
                final LocalStreamSource store, final int firstResult, final int maxResults,
                final LocalFilePath path, final ChunkCallback callback,
                final StreamCallback sourceFactory) {
            super(store, firstResult, maxResults, path, callback, sourceFactory);
            this.chunkInfo = chunkInfo;
        }

        @Override
        protected void openStream(final int firstResult) {
            try {
                reader = new BufferedReader(
                        LocalTailTask.this.localStore.openReader((LocalFilePath) path, new StreamOptions(
                                chunkInfo.getStart(), chunkInfo.getEnd()), listener));
            } catch (final IOException e) {
                throw new InvalidPathException(e);
            }
        }

        @Override
        public void onChunkRead(final ReadChunk chunk) {
            // Chunk offsets are relative to the tailed range; shift them to file offsets.
            super.onChunkRead(
                    ReadChunk.builder(chunk).offset(chunkInfo.getStart() + chunk.getOffset()).build());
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
        decode: while (true) {
            int step = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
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
