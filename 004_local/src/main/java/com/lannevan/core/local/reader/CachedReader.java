package com.lannevan.core.local.reader;

import com.lannevan.core.api.FileReadError;
import com.lannevan.core.api.callback.StreamCallback;
import com.lannevan.core.api.read.chunk.ReadChunk;
import com.lannevan.core.kernel.chunk.ChunkCycler;
import com.lannevan.core.kernel.chunk.ChunkReader;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file2.FileExceptionMapper;
import com.lannevan.core.local.stream.LocalStreamSource;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class CachedReader extends ChunkReader<LocalFilePath> {

    private final LocalStreamSource resourceFactory;
    protected final StreamCallback listener;
    private boolean endReached = false;

    public CachedReader(LocalStreamSource resourceFactory, int size, int readAhead, LocalFilePath path, ChunkCycler cycler, StreamCallback listener) {
        super(size, readAhead, path, cycler);
        this.resourceFactory = resourceFactory;
        this.listener = listener;
    }

    @Override
    protected void closeStream() {
        if (reader != null) {
            IOUtils.closeQuietly(reader);
        }
    }

    @Override
    protected void onChunkRead(ReadChunk chunk) {
        chunkSink.accept(chunk);
    }

    @Override
    protected void openStream(int offset) {
        try {
            if (!path.getFile().canRead()) {
                throw new FileReadError(path.getLocalPath(), path.getName());
            }
            try {
                reader = new BufferedReader(resourceFactory.openReader(path, listener), bufferSize);
            } catch (IOException e1) {
                throw FileExceptionMapper.mapException(path, e1);
            }
        } catch (Throwable thrown) {
            // rethrows checked exceptions without declaring them
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected ReadResult readChunk() throws IOException {
        ReadResult result = new ReadResult();
        if (endReached) {
            result.length = -1;
            return result;
        }
        result.chars = new char[chunkSize];
        result.length = readFully(result.chars);
        return result;
    }

    private int readFully(char[] buffer) throws IOException {
        int offset = 0;
        int length = chunkSize;
        while (length > 0) {
            int n = reader.read(buffer, offset, length);
            if (n < 0) {
                endReached = true;
                break;
            }
            offset += n;
            length -= n;
            if (offset >= chunkSize) {
                break;
            }
        }
        return (offset == 0 && endReached) ? -1 : offset;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
