/*
 * ResultEntry for plain content text, dispatched to a visitor's visitContent. Each constructor
 * fills a short-lived builder, and the ResultEntry constructor copies its fields; the constructors
 * differ only in which optional fields they set, either charset and flags or a date.
 */
package com.lannevan.core.api.util;

import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.entry.visitor.EntryVisitor;

import java.nio.charset.Charset;
import java.util.Date;

public class ContentEntry
    extends ResultEntry
{
    public ContentEntry(final long startOffset, final String text,
                        final EntryHeader source)
    {
        // Passes a null charset and flags 0, which differs from the builder default of -1 that the
        // date constructor keeps.
        this(startOffset,
             text,
             source,
             null,
             0);
    }

    public ContentEntry(final long startOffset, final String text,
                        final EntryHeader source, final Charset charset,
                        final int flags)
    {
        super(createBuilder(startOffset,
                            text,
                            source).setCharset(charset)
                                    .setFlags(flags));
    }

    public ContentEntry(final long startOffset, final String text,
                        final Date date, final EntryHeader source)
    {
        super(createBuilder(startOffset,
                            text,
                            source).setDate(date));
    }

    /**
     * The builder only carries values into the ResultEntry constructor; its build throws
     * AssertionError, so ContentEntry instances come only from the constructors above.
     */
    private static ResultEntryBuilder<ContentEntry> createBuilder(final long startOffset,
                                                                  final String text,
                                                                  final EntryHeader source)
    {
        return new ResultEntryBuilder<ContentEntry>(startOffset,
                                                    text,
                                                    source) {
            @Override
            public ContentEntry build()
            {
                throw new AssertionError();
            }
        };
    }

    @Override
    public void accept(final EntryVisitor visitor)
    {
        visitor.visitContent(this);
    }
}
