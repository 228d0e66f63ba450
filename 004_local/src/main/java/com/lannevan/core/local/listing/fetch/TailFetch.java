/*
 * Returns the last length bytes of a local file as a ResultEntry. Seekable files are handed to
 * RangeFetch with a range covering the final bytes. Stream-only files are read in full through a
 * RingBuffer that keeps only the tail. That entry then gets ClearOffset instead of an offset
 * shift.
 */
package com.lannevan.core.local.listing.fetch;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.entry.EntryFactory;
import com.lannevan.core.kernel.entry.ClearOffset;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file2.FileExceptionMapper;
import com.lannevan.core.local.stream.LocalStreamSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

class TailFetch {
    private static final int EOF = -1;
    private final LocalStreamSource streamSource;
    private final LocalFilePath fileInfo;
    private final long length;
    private final Optional<EventLogger> logger;
    private final FlaggedDescriptor context;

    TailFetch(final LocalStreamSource streamSource, final LocalFilePath fileInfo, final long length, final Optional<EventLogger> logger, final FlaggedDescriptor context) {
        this.streamSource = streamSource;
        this.fileInfo = fileInfo;
        this.length = length;
        this.logger = logger;
        this.context = context;
    }

    ResultEntry read() {
        if (this.fileInfo.isStreamOnly()) {
            return this.readTail();
        }
        return this.readWhole();
    }

    private ResultEntry readTail() {
        this.checkLength();
        return this.readStream();
    }

    private ResultEntry readWhole() {
        // Entry levels are passed as empty for the tail read.
        return new RangeFetch(this.streamSource, this.fileInfo, this.computeRange(), this.logger, Optional.empty(), this.context).read();
    }

    private ByteRange computeRange() {
        final long fileSize = this.fileInfo.getFile().length();
        if (fileSize == 0L) {
            // An empty file gets range 0–1, which RangeFetch turns into an empty entry because the
            // start is not below the length.
            return new ByteRange(0L, 1L);
        }
        // For example, a 1000-byte file with length 300 gives 700–1000, and with length 5000 gives
        // 0–1000.
        return new ByteRange(Math.max(fileSize - this.length, 0L), fileSize);
    }

    private void checkLength() {
        // These checks guard the int cast used for the RingBuffer capacity.
        Preconditions.checkArgument(this.length >= 0L, "");
        Preconditions.checkArgument(this.length <= Integer.MAX_VALUE, "");
    }

    private ResultEntry readStream() {
        try (InputStream stream = new BufferedInputStream(this.streamSource.openStream(this.fileInfo, this.context))) {
            final byte[] content = this.readBytes(stream);
            final ResultEntry entry = EntryFactory.parseBytes(this.fileInfo, content, this.logger, Optional.empty());
            entry.accept(new ClearOffset());
            return entry;
        } catch (IOException e) {
            throw FileExceptionMapper.mapException(this.fileInfo, e);
        }
    }

    // Reads the whole stream and keeps only its last length bytes.
    private byte[] readBytes(final InputStream stream) throws IOException {
        final byte[] buffer = new byte[4194304];
        final RingBuffer ring = new RingBuffer((int) this.length);
        this.copyInto(stream, buffer, ring);
        return ring.toBytes();
    }

    private void copyInto(final InputStream stream, final byte[] buffer, final RingBuffer ring) throws IOException {
        // bytesRead starts at 0, so the first pass writes nothing. Every later read result goes
        // into the ring until read returns -1.
        for (int bytesRead = 0; this.hasData(bytesRead); bytesRead = stream.read(buffer)) {
            ring.write(buffer, 0, bytesRead);
        }
    }

    private boolean hasData(final int bytesRead) {
        return bytesRead != EOF;
    }
}
