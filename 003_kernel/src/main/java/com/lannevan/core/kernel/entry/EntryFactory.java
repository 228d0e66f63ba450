package com.lannevan.core.kernel.entry;

import com.lannevan.core.api.filter.EmptyFilter;
import com.lannevan.core.api.filter.Filter;
import com.lannevan.core.api.read.ChunkSplitter;
import com.lannevan.core.api.read.ContentMapper;
import com.lannevan.core.api.read.chunk.ReadChunk;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.store.DataSourceGuard;
import com.lannevan.core.api.task.TailTask;
import com.lannevan.core.api.util.FilterUtils;
import com.lannevan.core.kernel.split.SplitFactory;

import java.util.Optional;

public class EntryFactory {
    private EntryFactory() {
    }

    public static ResultEntry parseBytes(TailTask context,
                                         byte[] bytes,
                                         Optional<DataSourceGuard> dateFormatter,
                                         Optional<ContentMapper> splitMapper) {
        return parseBytesRange(context, bytes, 0, bytes.length, dateFormatter, splitMapper);
    }

    public static ResultEntry parseChars(TailTask context, char[] chars) {
        return parseCharsRange(context, chars, 0, chars.length);
    }

    public static ResultEntry parseBytesRange(TailTask context,
                                              byte[] bytes,
                                              int offset,
                                              int length,
                                              Optional<DataSourceGuard> dateFormatter,
                                              Optional<ContentMapper> splitMapper) {
        Optional<ChunkSplitter> chunkReader = SplitFactory.create(context);
        Optional<Filter> entryFilter = Optional.empty();

        ReadChunk chunk = chunkBuilder(context, offset, length)
                .bytes(bytes, context.getReadSettings().getEncoding())
                .build();

        EntryBuilder builder = new EntryBuilder(context, chunkReader, entryFilter, dateFormatter, splitMapper);

        return builder.build(chunk);
    }

    public static ResultEntry parseCharsRange(TailTask context, char[] chars, int offset, int length) {
        ReadChunk chunk = chunkBuilder(context, offset, length)
                .chars(chars, context.getReadSettings().getEncoding())
                .build();

        EntryBuilder builder = new EntryBuilder(context);
        return builder.build(chunk);
    }

    private static ReadChunk.Builder chunkBuilder(TailTask context, int offset, int length) {
        return ReadChunk.spec()
                .task(context)
                .offset(offset)
                .length(length)
                .complete()
                .toBuilder();
    }

    static Filter prepareFilter(Filter filter) {
        if (FilterUtils.isComposite(filter)) {
            return FilterUtils.getPreFilter(filter);
        } else {
            return new EmptyFilter().initialize();
        }
    }

    static Filter unwrapFilter(Filter filter) {
        if (FilterUtils.isComposite(filter)) {
            return FilterUtils.getPostFilter(filter);
        } else {
            return filter;
        }
    }

}
