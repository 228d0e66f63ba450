/*
 * Abstract base for result entries, each carrying text, an EntryHeader source, an offset stored as
 * timestamp, and optional date, pattern, limit, index, matcher, writer, charset and flags.
 * Subclasses create instances through ResultEntryBuilder, whose fields the package-private
 * constructor copies one for one, and pass themselves to an EntryVisitor through accept. After
 * construction only text, index and writer can change; reencode rebuilds text from the inherited
 * data bytes.
 */
package com.lannevan.core.api.util;

import com.lannevan.core.api.OptionalContextException;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.sort.LongPair;
import com.lannevan.core.api.entry.visitor.EntryVisitor;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class ResultEntry
    extends BinaryPayload
{
    /**
     * Mutable, unlike most fields: set from the builder and replaced by reencode; it can be null,
     * as in GroupingEntry.
     */
    private String            text;
    private final EntryHeader source;
    private final long        timestamp;
    private final Date        date;
    private final String      pattern;
    /**
     * -1 marks an unset limit, both in the no-argument constructor and as the builder default;
     * index follows the same rule.
     */
    private final long        limit;
    private final LogLevel    matcher;
    private long              index;
    private LongPair           writer;
    private final Charset     charset;
    private final int         flags;
    public static boolean    verbose;
    private static final String []labels;
    static
    {
        // Two messages for reencode: the first when there are no bytes, the second as a prefix for
        // an unknown encoding name.
        labels = new String[] { decode(""), decode("") };
    }

    /**
     * Leaves text, source, date and the other references null, and the numeric markers at -1 or 0;
     * unlike the builder path, matcher is null here rather than a fresh LogLevel.
     */
    protected ResultEntry()
    {
        final boolean flag = verbose;
        source = null;
        timestamp = 0;
        date = null;
        pattern = null;
        limit = -1;
        index = -1;
        matcher = null;
        charset = null;
        flags = -1;
        if (BinaryPayload.verboseCount != 0)
        {
            verbose = !flag;
        }
    }

    /**
     * Copies every builder field and keeps no link to the builder, so later setter calls on it do
     * not affect this entry.
     */
    ResultEntry(final ResultEntryBuilder<? extends ResultEntry> builder)
    {
        final boolean flag = verbose;
        text = builder.text;
        source = builder.source;
        timestamp = builder.startOffset;
        date = builder.date;
        pattern = builder.pattern;
        limit = builder.limit;
        index = builder.index;
        matcher = builder.matcher;
        writer = builder.writer;
        charset = builder.charset;
        flags = builder.flags;
        if (flag)
        {
            BinaryPayload.verboseCount++;
        }
    }

    // strings are stored XOR-masked and unmasked on class load
    private static String decode(final String encoded)
    {
        // Position modulo 5 selects one of five XOR masks for each character, and the result is
        // interned.
        final char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++)
        {
            final int mask;
            switch (pos % 5)
            {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 123;
                    break;
                default:
                    mask = 75;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }

    public abstract void accept(EntryVisitor visitor);

    /**
     * Only offset, text and source are set at creation; every other field has a setter that
     * returns this for chaining. The package-private constructor means builders come from factory
     * methods in this package, such as SplitEntry.createBuilder.
     */
    public static abstract class ResultEntryBuilder<T extends ResultEntry>
    {
        private String                text;
        private final EntryHeader     source;
        private final long            startOffset;
        private Date                  date;
        private String                pattern;
        private long                  limit   = -1;
        private long                  index   = -1;
        /**
         * Each builder gets its own new LogLevel unless setMatcher replaces it, so entries from
         * separate builders do not share a matcher by default.
         */
        private LogLevel              matcher = new LogLevel();
        private LongPair               writer;
        private Charset               charset;
        private int                   flags   = -1;

        ResultEntryBuilder(final long startOffset, final String text,
                           final EntryHeader source)
        {
            this.startOffset = startOffset;
            this.text = text;
            this.source = source;
        }

        public String getText()
        {
            return text;
        }

        public ResultEntryBuilder<T> setDate(final Date date)
        {
            this.date = date;
            return this;
        }

        public ResultEntryBuilder<T> setPattern(final String pattern)
        {
            this.pattern = pattern;
            return this;
        }

        public ResultEntryBuilder<T> setLimit(final long limit)
        {
            this.limit = limit;
            return this;
        }

        public ResultEntryBuilder<T> setIndex(final long index)
        {
            this.index = index;
            return this;
        }

        public ResultEntryBuilder<T> setMatcher(final LogLevel matcher)
        {
            this.matcher = matcher;
            return this;
        }

        public ResultEntryBuilder<T> setWriter(final LongPair writer)
        {
            this.writer = writer;
            return this;
        }

        public ResultEntryBuilder<T> setText(final String text)
        {
            this.text = text;
            return this;
        }

        public ResultEntryBuilder<T> setCharset(final Charset charset)
        {
            this.charset = charset;
            return this;
        }

        public ResultEntryBuilder<T> setFlags(final int flags)
        {
            this.flags = flags;
            return this;
        }

        /**
         * The subclass decides what build does: SplitEntry returns a new entry, while ContentEntry
         * and GroupingEntry throw.
         */
        public abstract T build();
    }

    public boolean isEmpty()
    {
        // Reads the text field directly, so null text throws NullPointerException; subclasses
        // without text override this.
        return text.isEmpty();
    }

    @Override
    public String toString()
    {
        // Shows at most 40 characters: longer text is cut to 37 characters plus "...", and null
        // text gives null.
        return StringUtils.abbreviate(this.text,
                                      40);
    }

    public void reencode(final String encoding)
    {
        // Requires the inherited data bytes; without them it throws with this entry's source
        // attached.
        if (!hasData())
        {
            throw new OptionalContextException(labels[0],
                                               source);
        }

        try
        {
            // Decodes data with the named charset and replaces text; all other fields stay as they
            // were.
            text = new String(data,
                              encoding);
        }
        catch (final UnsupportedEncodingException e)
        {
            // An unknown encoding name is reported with the name appended to the message and the
            // original exception as the cause.
            throw new OptionalContextException(labels[1] + encoding, e,
                                               source);
        }

    }

    public LongPair getWriter()
    {
        return writer;
    }

    public void setWriter(final LongPair writer)
    {
        this.writer = writer;
    }

    public String getText()
    {
        return text;
    }

    public String getTrimmedText()
    {
        // Removes only the first occurrence of pattern, then trims; for example, "ERROR: disk
        // full" with pattern "ERROR:" gives "disk full". A null pattern leaves the text unchanged
        // apart from trimming.
        return StringUtils.replaceOnce(text, pattern, "").trim();
    }

    public EntryHeader getSource()
    {
        return source;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public Date getDate()
    {
        return date;
    }

    public String getPattern()
    {
        return pattern;
    }

    public long getLimit()
    {
        return limit;
    }

    public long getIndex()
    {
        return index;
    }

    public void setIndex(final long index)
    {
        this.index = index;
    }

    public LogLevel getMatcher()
    {
        return matcher;
    }

    public int getFlags()
    {
        return flags;
    }

    public Charset getCharset()
    {
        return charset;
    }
}
