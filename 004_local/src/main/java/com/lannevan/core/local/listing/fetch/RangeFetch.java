/*
 * Reads one byte range of a local file and parses it into a ResultEntry through EntryFactory, then
 * shifts the entry's offsets by the range start. Empty files and ranges that start at or past the
 * file end give an empty entry. Seekable files are opened directly at the range after the range is
 * clamped to the file length. Stream-only files are opened from their start, and the bytes before
 * the range are read and dropped. read replaces range when clamping, and openStream sets
 * remaining, which discard consumes.
 */
package com.lannevan.core.local.listing.fetch;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.kernel.entry.EntryFactory;
import com.lannevan.core.kernel.entry.OffsetShift;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file2.FileExceptionMapper;
import com.lannevan.core.local.stream.LocalStreamSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

class RangeFetch {
    private static final int EOF = -1;
    private final LocalStreamSource streamSource;
    private final LocalFilePath fileInfo;
    private final Optional<EventLogger> logger;
    private final Optional<EntryLoader> levels;
    private final FlaggedDescriptor context;
    private long remaining;
    private ByteRange range;

    RangeFetch(final LocalStreamSource streamSource, final LocalFilePath fileInfo, final ByteRange range, final Optional<EventLogger> logger, final Optional<EntryLoader> levels, final FlaggedDescriptor context) {
        this.streamSource = streamSource;
        this.fileInfo = fileInfo;
        this.range = range;
        this.logger = logger;
        this.levels = levels;
        this.context = context;
    }

    ResultEntry read() {
        if (this.isEmptyFile()) {
            return this.emptyResult();
        }
        // Stream-only files skip the end check and clamping, which rely on File.length. If the
        // stream ends early, fewer bytes are simply read.
        if (this.fileInfo.isStreamOnly()) {
            return this.readStream();
        }
        if (this.startsBeyondEnd()) {
            return this.emptyResult();
        }
        this.clampRange();
        return this.readStream();
    }

    private boolean isEmptyFile() {
        return this.fileInfo.getSize() == 0L;
    }

    private boolean startsBeyondEnd() {
        // For example, a 100-byte file with start 100 counts as beyond the end and yields the
        // empty entry.
        return this.fileInfo.getFile().length() <= this.range.getStart();
    }

    private ResultEntry emptyResult() {
        return EntryFactory.parseBytesRange(this.fileInfo, new byte[0], 0, 0, this.logger, this.levels);
    }

    private void clampRange() {
        final long fileLength = this.fileInfo.getFile().length();
        if (this.range.getEnd() > fileLength) {
            // For example, the range 50–200 on a 100-byte file becomes 50–100.
            this.range = new ByteRange(this.range.getStart(), fileLength);
        }
    }

    private ResultEntry readStream() {
        // openStream must run before discard because it sets the skip count that discard uses.
        try (InputStream stream = this.openStream()) {
            this.discard(stream);
            final byte[] content = new byte[this.expectedLength()];
            final int length = this.readInto(stream, content);
            final ResultEntry entry = EntryFactory.parseBytesRange(this.fileInfo, content, 0, length, this.logger, this.levels);
            // Content is parsed from index 0, so shifting by the start maps it to file positions.
            // With start 1000, content byte 0 is reported at 1000.
            entry.accept(new OffsetShift(this.range.getStart()));
            return entry;
        } catch (IOException e) {
            throw FileExceptionMapper.mapException(this.fileInfo, e);
        }
    }

    private InputStream openStream() throws IOException {
        if (this.fileInfo.isStreamOnly()) {
            // Only here is remaining nonzero, taken from the range's offset. The seekable branch
            // below sets it to zero, so discard does nothing.
            this.remaining = this.range.getOffset();
            return new BufferedInputStream(this.streamSource.openStream(this.fileInfo, this.context));
        }
        this.remaining = 0L;
        return new BufferedInputStream(this.streamSource.openStream(this.fileInfo, this.range, this.context));
    }

    private int expectedLength() {
        final long length = this.range.getLength();
        // The content buffer is an int-indexed array, so a longer range fails with
        // IllegalArgumentException.
        Preconditions.checkArgument(length <= Integer.MAX_VALUE, "");
        return (int) length;
    }

    // Reads and drops the bytes before the range when the stream has to be read from its start.
    private void discard(final InputStream stream) throws IOException {
        // The 4 MiB buffer is allocated only when something must be skipped.
        final byte[] skipBuffer = (this.remaining > 0L) ? new byte[4194304] : null;
        int readSize;
        // Each pass asks for at most min(remaining, 4194304) bytes. The loop stops at zero
        // remaining or at EOF, and Math.max keeps the -1 EOF result from raising remaining.
        for (readSize = 0; this.remaining > 0L && this.hasData(readSize); readSize = stream.read(skipBuffer, 0, (int) Math.min(this.remaining, skipBuffer.length)), this.remaining -= Math.max(readSize, 0)) {
        }
    }

    private int readInto(final InputStream stream, final byte[] target) throws IOException {
        int totalRead = 0;
        int readSize;
        // Short reads continue at totalRead until the array is full or the stream ends. A shorter
        // total is returned and passed on as the parsed length.
        for (readSize = 0; totalRead < target.length && this.hasData(readSize); readSize = stream.read(target, totalRead, target.length - totalRead), totalRead += Math.max(readSize, 0)) {
        }
        return totalRead;
    }

    private boolean hasData(final int readSize) {
        return readSize != EOF;
    }
}
