/*
 * Concrete ResultEntry whose builder really builds: createBuilder returns a builder that
 * constructs a SplitEntry, and copyBuilder seeds one from an existing entry, so a variant can be
 * built with a few fields changed. Visitors receive it through visitSplit.
 */
package com.lannevan.core.api.util;

import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.entry.visitor.EntryVisitor;

public class SplitEntry
    extends ResultEntry
{
    /**
     * Package-private, so entries are made through a builder's build method.
     */
    SplitEntry(final ResultEntryBuilder<? extends SplitEntry> builder)
    {
        super(builder);
    }

    public static int instanceCount;

    /**
     * Copies every field except charset, which stays null in the new builder; the matcher and
     * writer references are shared with the source entry, not duplicated.
     */
    public static ResultEntryBuilder<SplitEntry> copyBuilder(final SplitEntry entry)
    {
        return createBuilder(entry.getTimestamp(),
                             entry.getText(),
                             entry.getSource()).setDate(entry.getDate())
                                               .setPattern(entry.getPattern())
                                               .setLimit(entry.getLimit())
                                               .setIndex(entry.getIndex())
                                               .setMatcher(entry.getMatcher())
                                               .setFlags(entry.getFlags())
                                               .setWriter(entry.getWriter());
    }

    public static ResultEntryBuilder<SplitEntry> createBuilder(final long startOffset,
                                                               final String text,
                                                               final EntryHeader source)
    {
        return new ResultEntryBuilder<SplitEntry>(startOffset,
                                                  text,
                                                  source) {
            @Override
            public SplitEntry build()
            {
                return new SplitEntry(this);
            }
        };
    }

    @Override
    public void accept(final EntryVisitor visitor)
    {
        visitor.visitSplit(this);
    }
}
