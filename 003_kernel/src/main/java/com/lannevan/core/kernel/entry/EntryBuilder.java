package com.lannevan.core.kernel.entry;

import com.lannevan.core.api.config.Config;
import com.lannevan.core.api.date.DateParseResult;
import com.lannevan.core.api.date.DateParser;
import com.lannevan.core.api.filter.Filter;
import com.lannevan.core.api.read.ChunkSplitter;
import com.lannevan.core.api.read.ContentMapper;
import com.lannevan.core.api.read.chunk.ReadChunk;
import com.lannevan.core.api.result.Content;
import com.lannevan.core.api.result.ContentEntry;
import com.lannevan.core.api.result.GroupingEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.range.Range;
import com.lannevan.core.api.result.store.DataSourceGuard;
import com.lannevan.core.api.task.TailTask;
import com.lannevan.core.kernel.timestamp.parser.DatePatternParser;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.split.SplitFactory;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class EntryBuilder {
    private final TailTask context;
    private final Optional<ChunkSplitter> chunkReader;
    private final Optional<Filter> entryFilter;
    private final Optional<DataSourceGuard> dateFormatter;
    private final Optional<ContentMapper> splitMapper;
    private final Optional<Filter> preFilter;
    private final Optional<Filter> postFilter;

    public EntryBuilder(TailTask context) {
        this.context = context;
        this.chunkReader = SplitFactory.create(context);
        this.entryFilter = Optional.empty();
        this.dateFormatter = Optional.empty();
        this.splitMapper = Optional.empty();
        this.preFilter = Optional.empty();
        this.postFilter = Optional.empty();
    }

    public EntryBuilder(TailTask context,
                        Optional<ChunkSplitter> chunkReader,
                        Filter entryFilter,
                        DataSourceGuard dateFormatter,
                        ContentMapper splitMapper) {
        this(context,
                chunkReader,
                Optional.of(entryFilter),
                Optional.of(dateFormatter),
                Optional.of(splitMapper));
    }

    public EntryBuilder(TailTask context,
                        Optional<ChunkSplitter> chunkReader,
                        Optional<Filter> entryFilter,
                        Optional<DataSourceGuard> dateFormatter,
                        Optional<ContentMapper> splitMapper) {
        this.context = context;
        this.chunkReader = chunkReader;
        this.entryFilter = entryFilter;
        this.dateFormatter = dateFormatter;
        this.splitMapper = splitMapper;
        this.preFilter = entryFilter.map(EntryFactory::prepareFilter);
        this.postFilter = entryFilter.map(EntryFactory::unwrapFilter);
    }

    public TailTask getContext() {
        return context;
    }

    public ResultEntry build(ReadChunk chunk) {
        return build(chunk, new UuidKey());
    }

    public ResultEntry build(ReadChunk chunk, Config config) {
        if (chunkReader.isPresent()) {
            return buildGrouped(chunk, config);

        } else {
            return buildContent(chunk);
        }
    }

    private ResultEntry buildGrouped(ReadChunk chunk, Config config) {
        List<SplitEntry> splits = splitChunk(chunk, config).stream()
                .filter(this::acceptPreFilter)
                .map(this::applyDateFormat)
                .filter(this::acceptPostFilter)
                .map(this::applySplitMapper)
                .collect(Collectors.toList());

        GroupingEntry entry = new GroupingEntry();
        entry.setEntries(splits);

        return entry;
    }

    private List<SplitEntry> splitChunk(ReadChunk chunk, Config config) {
        return chunkReader.get().split(chunk, config);
    }

    private boolean acceptPreFilter(SplitEntry entry) {
        return preFilter.map(filter -> filter.matches(entry)).orElse(true);
    }

    private SplitEntry applyDateFormat(SplitEntry entry) {
        if (StringUtils.isNotBlank(context.getParseSettings().getDateFormat())) {
            DateParser parser = new DatePatternParser(context, dateFormatter);
            DateParseResult parseResult = parser.parse(entry.getText());

            return (SplitEntry) SplitEntry.builder(entry)
                    .withDate(parseResult.getDate())
                    .withText(parseResult.getText())
                    .build();
        }

        return entry;
    }

    private boolean acceptPostFilter(SplitEntry entry) {
        return postFilter.map(filter -> filter.matches(entry)).orElse(true);
    }

    private SplitEntry applySplitMapper(SplitEntry entry) {
        if (splitMapper.isPresent()) {
            Content content = splitMapper.get().map(entry.getText());
            return (SplitEntry) SplitEntry.builder(entry)
                    .withContent(content)
                    .build();
        }

        return entry;
    }

    private ResultEntry buildContent(ReadChunk chunk) {
        ContentEntry entry = new ContentEntry(chunk.getData(), chunk.getSize(), context, chunk.getFirstLine(), chunk.getLastLine());
        fillChunk(chunk, entry);
        entry.setRange(new Range(chunk.getStart(), 0L));

        if (acceptEntry(entry)) {
            return entry;

        } else {
            return new GroupingEntry();
        }
    }

    private boolean acceptEntry(ResultEntry entry) {
        return entryFilter.map(filter -> filter.matches(entry)).orElse(true);
    }

    private void fillChunk(ReadChunk chunk, ContentEntry entry) {
        if (chunk.hasPosition()) {
            entry.setPosition(chunk.getPosition());
        }
    }

}
