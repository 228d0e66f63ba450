/*
 * Reads a local file as characters in chunks for the ChunkReader base class and passes each chunk
 * on to the sink. onOpen checks that the file is readable and opens a buffered reader through the
 * injected LocalStreamSource, rethrowing any failure unchecked. readData then fills one
 * readLimit-sized array per call until the input ends, and onClose closes the reader quietly. The
 * endReached flag, shared by readData and readFully, makes every call after the end report -1
 * without touching the reader again.
 */
package com.lannevan.core.local.reader;

import com.lannevan.core.api.ResourceAccessException;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.parsing.chunk.ReadChunk;
import com.lannevan.core.kernel.reader.ChunkReader;
import com.lannevan.core.kernel.reader.ChunkSink;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file2.FileExceptionMapper;
import com.lannevan.core.local.stream.LocalStreamSource;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class CachedReader extends ChunkReader<LocalFilePath> {

    private final LocalStreamSource resourceFactory;
    protected final FlaggedDescriptor listener;
    private boolean endReached = false;

    public CachedReader(LocalStreamSource resourceFactory, int bufferSize, int readLimit, LocalFilePath path, ChunkSink sink, FlaggedDescriptor listener) {
        super(bufferSize, readLimit, path, sink);
        this.resourceFactory = resourceFactory;
        this.listener = listener;
    }

    @Override
    protected void onClose() {
        if (reader != null) {
            IOUtils.closeQuietly(reader);
        }
    }

    @Override
    protected void onChunk(ReadChunk chunk) {
        sink.write(chunk);
    }

    @Override
    protected void onOpen(int readTimeout) {
        try {
            // An unreadable file fails early with a ResourceAccessException naming the path,
            // before any stream is opened.
            if (!dataSource.getFile().canRead()) {
                throw new ResourceAccessException(dataSource.getLocalPath(), dataSource.getName());
            }
            try {
                reader = new BufferedReader(resourceFactory.openReader(dataSource, listener), bufferSize);
            } catch (IOException e1) {
                throw FileExceptionMapper.mapException(dataSource, e1);
            }
        } catch (Throwable thrown) {
            // rethrows checked exceptions without declaring them
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected ReadResult readData() throws IOException {
        ReadResult result = new ReadResult();
        if (endReached) {
            result.count = -1;
            return result;
        }
        result.data = new char[readLimit];
        result.count = readFully(result.data);
        return result;
    }

    /**
     * Loops because one read may return fewer characters than asked for. With readLimit 8, reads
     * of 5 then 3 return 8. Reads of 5 then -1 set endReached and return 5, and the next readData
     * returns -1. A readLimit of 0 returns 0.
     */
    private int readFully(char[] buffer) throws IOException {
        int offset = 0;
        int length = readLimit;
        while (length > 0) {
            int n = reader.read(buffer, offset, length);
            if (n < 0) {
                endReached = true;
                break;
            }
            offset += n;
            length -= n;
            if (offset >= readLimit) {
                break;
            }
        }
        return (offset == 0 && endReached) ? -1 : offset;
    }

    /**
     * T is inferred as RuntimeException at the call site, so the erased cast throws the original
     * throwable while the compiler sees only an unchecked type. The return type lets callers write
     * throw before the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
