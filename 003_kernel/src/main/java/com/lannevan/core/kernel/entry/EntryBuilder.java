/*
 * Turns one read chunk into a result entry by one of two paths, chosen by whether a splitter is
 * configured. With a splitter, the chunk is split, and each piece passes a pre-filter, date
 * parsing, a post-filter and level loading in that order; the surviving pieces go into a
 * GroupingEntry. Without one, the whole chunk becomes a single ContentEntry, which is kept only if
 * the entry filter accepts it. The filters, logger and level loader are fixed at construction and
 * shared by every build call.
 */
package com.lannevan.core.kernel.entry;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.lookup.Revision;
import com.lannevan.core.api.lookup.RevisionLookup;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.parsing.Splitter;
import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.api.parsing.chunk.ReadChunk;
import com.lannevan.core.api.util.LogLevel;
import com.lannevan.core.api.util.ContentEntry;
import com.lannevan.core.api.util.GroupingEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.util.SplitEntry;
import com.lannevan.core.api.sort.LongPair;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.kernel.timestamp.parser.DatePatternParser;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.split.SplitFactory;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class EntryBuilder {
    private final EntryHeader context;
    /**
     * When empty, build never splits and always takes the single ContentEntry path.
     */
    private final Optional<Splitter> splitter;
    private final Optional<Filter> entryFilter;
    private final Optional<EventLogger> logger;
    private final Optional<EntryLoader> levelIdentifier;
    /**
     * Derived from entryFilter: the pre-filter holds text-only conditions that run on the raw
     * split text before dates are parsed, and the post-filter holds the conditions that run
     * afterwards.
     */
    private final Optional<Filter> preFilter;
    private final Optional<Filter> postFilter;

    /**
     * Takes the splitter from SplitFactory for this context but sets no filter, logger or level
     * loader, so split pieces are never filtered and get no level.
     */
    public EntryBuilder(EntryHeader context) {
        this.context = context;
        this.splitter = SplitFactory.create(context);
        this.entryFilter = Optional.empty();
        this.logger = Optional.empty();
        this.levelIdentifier = Optional.empty();
        this.preFilter = Optional.empty();
        this.postFilter = Optional.empty();
    }

    /**
     * Each non-Optional argument is wrapped with Optional.of, so passing null here throws
     * NullPointerException; use the Optional constructor to leave one out.
     */
    public EntryBuilder(EntryHeader context,
                        Optional<Splitter> splitter,
                        Filter entryFilter,
                        EventLogger logger,
                        EntryLoader levelIdentifier) {
        this(context,
                splitter,
                Optional.of(entryFilter),
                Optional.of(logger),
                Optional.of(levelIdentifier));
    }

    public EntryBuilder(EntryHeader context,
                        Optional<Splitter> splitter,
                        Optional<Filter> entryFilter,
                        Optional<EventLogger> logger,
                        Optional<EntryLoader> levelIdentifier) {
        this.context = context;
        this.splitter = splitter;
        this.entryFilter = entryFilter;
        this.logger = logger;
        this.levelIdentifier = levelIdentifier;
        // When entryFilter is empty, both derived filters stay empty and every split piece passes;
        // otherwise prepareFilter and unwrapFilter divide it between the two stages.
        this.preFilter = entryFilter.map(EntryFactory::prepareFilter);
        this.postFilter = entryFilter.map(EntryFactory::unwrapFilter);
    }

    public EntryHeader getContext() {
        return context;
    }

    /**
     * A fresh UuidKey is the descriptor handed to the splitter; the content path ignores it.
     */
    public ResultEntry build(ReadChunk chunk) {
        return build(chunk, new UuidKey());
    }

    public ResultEntry build(ReadChunk chunk, FlaggedDescriptor config) {
        if (splitter.isPresent()) {
            return buildGrouped(chunk, config);

        } else {
            return buildContent(chunk);
        }
    }

    /**
     * The order matters. The pre-filter drops pieces before date parsing is paid for. The
     * post-filter runs afterwards, so its conditions can see the parsed date and pattern. Level
     * loading runs only on pieces that survived both filters. An empty result still yields an
     * empty GroupingEntry, never null.
     */
    private ResultEntry buildGrouped(ReadChunk chunk, FlaggedDescriptor config) {
        List<SplitEntry> splits = splitChunk(chunk, config).stream()
                .filter(this::acceptPreFilter)
                .map(this::applyDateFormat)
                .filter(this::acceptPostFilter)
                .map(this::applySplitMapper)
                .collect(Collectors.toList());

        GroupingEntry entry = new GroupingEntry();
        entry.addEntries(splits);

        return entry;
    }

    /**
     * Called only after build has checked that the splitter is present, so get() cannot fail here.
     */
    private List<SplitEntry> splitChunk(ReadChunk chunk, FlaggedDescriptor config) {
        return splitter.get().split(chunk, config);
    }

    private boolean acceptPreFilter(SplitEntry entry) {
        return preFilter.map(filter -> filter.matches(entry)).orElse(true);
    }

    /**
     * Acts only when the context's split strategy has a non-blank date format. A new
     * DatePatternParser is made for each piece, and the result is a copy carrying the parsed date
     * and label; the input piece is left unchanged.
     */
    private SplitEntry applyDateFormat(SplitEntry entry) {
        if (StringUtils.isNotBlank(context.getSplitStrategy().getDateFormat())) {
            RevisionLookup parser = new DatePatternParser(context, logger);
            Revision parseResult = parser.findRevision(entry.getText());

            return SplitEntry.copyBuilder(entry)
                    .setDate(parseResult.getDate())
                    .setPattern(parseResult.getLabel())
                    .build();
        }

        return entry;
    }

    private boolean acceptPostFilter(SplitEntry entry) {
        return postFilter.map(filter -> filter.matches(entry)).orElse(true);
    }

    /**
     * Without a level loader the piece passes through unchanged; with one, a copy is made whose
     * matcher is the LogLevel loaded from the piece's text.
     */
    private SplitEntry applySplitMapper(SplitEntry entry) {
        if (levelIdentifier.isPresent()) {
            LogLevel content = levelIdentifier.get().load(entry.getText());
            return SplitEntry.copyBuilder(entry)
                    .setMatcher(content)
                    .build();
        }

        return entry;
    }

    /**
     * The whole entry filter decides here, not its pre and post parts. A rejected chunk yields an
     * empty GroupingEntry instead of null, so callers always get an entry.
     */
    private ResultEntry buildContent(ReadChunk chunk) {
        ContentEntry entry = new ContentEntry(chunk.getPosition(), chunk.getText(), context, chunk.getCharset(), chunk.getCharCount());
        fillChunk(chunk, entry);
        // The writer pair records the chunk position, with 0 as its second value.
        entry.setWriter(new LongPair(chunk.getPosition(), 0L));

        if (acceptEntry(entry)) {
            return entry;

        } else {
            return new GroupingEntry();
        }
    }

    private boolean acceptEntry(ResultEntry entry) {
        return entryFilter.map(filter -> filter.matches(entry)).orElse(true);
    }

    /**
     * A negative chunk position leaves the entry's index at whatever ContentEntry set. Raw bytes
     * are attached only for byte-based chunks.
     */
    private void fillChunk(ReadChunk chunk, ContentEntry entry) {
        if (chunk.getPosition() >= 0) {
            entry.setIndex(chunk.getPosition());
        }
        if (chunk.isByteBased()) {
            entry.setData(chunk.getBytes());
        }
    }

}
