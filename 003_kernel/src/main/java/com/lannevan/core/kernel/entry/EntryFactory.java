/*
 * Static entry points that parse a whole buffer, or a slice of one, as a single chunk into a
 * result entry, plus the two filter helpers that EntryBuilder uses. Each parse call builds a
 * ReadChunk marked as both first and last chunk, takes the encoding from the context's file system
 * path, and hands the chunk to a fresh EntryBuilder. Byte input gets the context's splitter plus
 * the optional logger and level loader, but no entry filter. Char input uses the context-only
 * builder, so it has no logger or level loader either.
 */
package com.lannevan.core.kernel.entry;

import com.lannevan.core.api.h.EmptyFilter;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.parsing.Splitter;
import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.api.parsing.chunk.ReadChunk;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.support.FilterUtils;
import com.lannevan.core.kernel.split.SplitFactory;

import java.util.Optional;

public class EntryFactory {
    private EntryFactory() {
    }

    /**
     * Parses the whole array with offset 0 and length bytes.length, so a null array throws
     * NullPointerException before any chunk is built.
     */
    public static ResultEntry parseBytes(EntryHeader context,
                                         byte[] bytes,
                                         Optional<EventLogger> dateFormatter,
                                         Optional<EntryLoader> splitMapper) {
        return parseBytesRange(context, bytes, 0, bytes.length, dateFormatter, splitMapper);
    }

    public static ResultEntry parseChars(EntryHeader context, char[] chars) {
        return parseCharsRange(context, chars, 0, chars.length);
    }

    public static ResultEntry parseBytesRange(EntryHeader context,
                                              byte[] bytes,
                                              int offset,
                                              int length,
                                              Optional<EventLogger> dateFormatter,
                                              Optional<EntryLoader> splitMapper) {
        Optional<Splitter> chunkReader = SplitFactory.create(context);
        // No entry filter is given, so the builder's pre-filter and post-filter are empty and
        // every split piece is kept.
        Optional<Filter> entryFilter = Optional.empty();

        ReadChunk chunk = chunkBuilder(context, offset, length)
                .setBytes(bytes, context.getFileSystemPath().getEncoding())
                .build();

        EntryBuilder builder = new EntryBuilder(context, chunkReader, entryFilter, dateFormatter, splitMapper);

        return builder.build(chunk);
    }

    public static ResultEntry parseCharsRange(EntryHeader context, char[] chars, int offset, int length) {
        ReadChunk chunk = chunkBuilder(context, offset, length)
                .setChars(chars, context.getFileSystemPath().getEncoding())
                .build();

        EntryBuilder builder = new EntryBuilder(context);
        return builder.build(chunk);
    }

    /**
     * Every chunk built here is marked both first and last, because each parse call covers its
     * input in one chunk.
     */
    private static ReadChunk.Builder chunkBuilder(EntryHeader context, int offset, int length) {
        return ReadChunk.newBuilder()
                .withEntry(context)
                .setOffset(offset)
                .setLength(length)
                .markFirstChunk()
                .markLastChunk();
    }

    /**
     * For an AND filter that contains text filters, keeps only the text conditions, which run
     * before date parsing; any other filter maps to a newly initialized EmptyFilter.
     */
    static Filter prepareFilter(Filter filter) {
        if (FilterUtils.isAndWithText(filter)) {
            return FilterUtils.keepTextFilters(filter);
        } else {
            return new EmptyFilter().initialize();
        }
    }

    /**
     * Counterpart of prepareFilter: an AND filter with text filters loses the text conditions that
     * prepareFilter kept, and any other filter is returned whole, so it is applied in full after
     * date parsing.
     */
    static Filter unwrapFilter(Filter filter) {
        if (FilterUtils.isAndWithText(filter)) {
            return FilterUtils.removeTextFilters(filter);
        } else {
            return filter;
        }
    }

}
