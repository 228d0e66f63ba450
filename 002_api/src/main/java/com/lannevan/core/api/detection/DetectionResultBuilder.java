package com.lannevan.core.api.detection;

import com.google.common.base.Preconditions;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class DetectionResultBuilder {

    List<Message> messages = new CopyOnWriteArrayList<>();
    Integer startOffset;
    Integer endOffset;
    DetectionResult.GrepOffsetFirst firstGrep;
    DetectionResult.GrepOffsetFirst secondGrep;
    Integer lineOffset;
    List<Integer> offsets;
    Integer maxOffset;
    Locale locale;
    Charset charset;
    boolean strictFlag;
    DetectionResult.AwkNonAsciiMatching awkNonAsciiMatching = DetectionResult.AwkNonAsciiMatching.NOT_SUPPORTED;
    String pattern;
    String text;
    String label;
    SuffixedName suffixedName;
    String mimeType;
    String description;
    String title;
    Integer count;
    boolean extraFlag;
    String note;
    long timestamp;
    String tag;
    String code;
    boolean firstFlag;
    boolean secondFlag;
    boolean thirdFlag;

    private DetectionResultBuilder(final DetectionResult that)
    {
        this.firstFlag = that.firstFlag;
        this.secondFlag = that.secondFlag;
        this.thirdFlag = that.thirdFlag;
        this.messages = new CopyOnWriteArrayList<>(that.messages);
        this.startOffset = that.startOffset;
        this.endOffset = that.endOffset;
        this.firstGrep = that.firstGrep;
        this.secondGrep = that.secondGrep;
        this.lineOffset = that.lineOffset;
        this.offsets = that.offsets;
        this.maxOffset = that.maxOffset;
        this.locale = that.locale;
        this.charset = that.charset;
        this.strictFlag = that.strictFlag;
        this.awkNonAsciiMatching = that.awkNonAsciiMatching;
        this.pattern = that.pattern;
        this.text = that.text;
        this.label = that.label;
        this.suffixedName = that.suffixedName;
        this.mimeType = that.mimeType;
        this.description = that.description;
        this.title = that.title;
        this.count = that.count;
        this.extraFlag = that.extraFlag;
        this.note = that.note;
        this.timestamp = that.timestamp;
        this.tag = that.tag;
        this.code = that.code;
    }

    public DetectionResultBuilder() {
        super();
    }

    /**
     * Create a builder for the given {@link DetectionResult}, prepopulated with its values.
     *
     * @param that result providing initial values for {@link DetectionResultBuilder}.
     */
    public static DetectionResultBuilder from(final DetectionResult that)
    {
        return new DetectionResultBuilder(that);
    }

    public Locale getLocale()
    {
        return locale;
    }

    /**
     * @return the charset
     */
    public Charset getCharset()
    {
        return charset;
    }

    /**
     * @param firstFlag to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setFirstFlag(final boolean firstFlag)
    {
        this.firstFlag = firstFlag;
        return this;
    }

    /**
     * @param secondFlag to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setSecondFlag(final boolean secondFlag)
    {
        this.secondFlag = secondFlag;
        return this;
    }

    /**
     * @param thirdFlag to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setThirdFlag(final boolean thirdFlag)
    {
        this.thirdFlag = thirdFlag;
        return this;
    }

    /**
     * @param message to append to the messages
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder addMessage(final Message message)
    {
        Preconditions.checkNotNull(message);
        messages.add(message);
        return this;
    }

    /**
     * @param message to insert at index 1, or to add if there are no messages yet
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder prependMessage(final Message message)
    {
        Preconditions.checkNotNull(message);
        if (messages.isEmpty())
        {
            messages.add(message);
            if (DetectionResult.counter == 0)
            {
                return this;
            }
        }
        messages.add(1, message);
        return this;
    }

    /**
     * @param messages to use for this field. Note the given messages instance is being copied.
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setMessages(final List<Message> messages)
    {
        Preconditions.checkNotNull(messages);
        this.messages = new CopyOnWriteArrayList<>(messages);
        return this;
    }

    /**
     * @param startOffset to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setStartOffset(final Integer startOffset)
    {
        this.startOffset = startOffset;
        return this;
    }

    /**
     * @param endOffset to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setEndOffset(final Integer endOffset)
    {
        this.endOffset = endOffset;
        return this;
    }

    /**
     * @param firstGrep to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setFirstGrep(final DetectionResult.GrepOffsetFirst firstGrep)
    {
        this.firstGrep = firstGrep;
        return this;
    }

    /**
     * @param secondGrep to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setSecondGrep(final DetectionResult.GrepOffsetFirst secondGrep)
    {
        this.secondGrep = secondGrep;
        return this;
    }

    /**
     * @param lineOffset to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setLineOffset(final Integer lineOffset)
    {
        this.lineOffset = lineOffset;
        return this;
    }

    /**
     * @param offsets to use for this field. Note the given offsets instance is being copied.
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setOffsets(final List<Integer> offsets)
    {
        this.offsets = new ArrayList<>(offsets);
        return this;
    }

    /**
     * @param maxOffset to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setMaxOffset(final Integer maxOffset)
    {
        this.maxOffset = maxOffset;
        return this;
    }

    /**
     * @param locale to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setLocale(final Locale locale)
    {
        this.locale = locale;
        return this;
    }

    /**
     * @param charset to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setCharset(final Charset charset)
    {
        this.charset = charset;
        return this;
    }

    /**
     * @param strictFlag to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setStrictFlag(final boolean strictFlag)
    {
        this.strictFlag = strictFlag;
        return this;
    }

    /**
     * @param awkNonAsciiMatching to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setAwkNonAsciiMatching(final DetectionResult.AwkNonAsciiMatching awkNonAsciiMatching)
    {
        this.awkNonAsciiMatching = awkNonAsciiMatching;
        return this;
    }

    /**
     * @param pattern to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setPattern(final String pattern)
    {
        this.pattern = pattern;
        return this;
    }

    /**
     * @param text to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setText(final String text)
    {
        this.text = text;
        return this;
    }

    /**
     * @param label to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setLabel(final String label)
    {
        this.label = label;
        return this;
    }

    /**
     * @param suffixedName to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setSuffixedName(final SuffixedName suffixedName)
    {
        this.suffixedName = suffixedName;
        return this;
    }

    /**
     * @param mimeType to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setMimeType(final String mimeType)
    {
        this.mimeType = mimeType;
        return this;
    }

    /**
     * @param description to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setDescription(final String description)
    {
        this.description = description;
        return this;
    }

    /**
     * @param title to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setTitle(final String title)
    {
        this.title = title;
        return this;
    }

    /**
     * @param count to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setCount(final Integer count)
    {
        this.count = count;
        return this;
    }

    /**
     * @param extraFlag to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setExtraFlag(final boolean extraFlag)
    {
        this.extraFlag = extraFlag;
        return this;
    }

    /**
     * @param note to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setNote(final String note)
    {
        this.note = note;
        return this;
    }

    /**
     * @param timestamp to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setTimestamp(final long timestamp)
    {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * @param tag to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setTag(final String tag)
    {
        this.tag = tag;
        return this;
    }

    /**
     * @param code to use for this field
     * @return this instance with the field set accordingly. Never null value should be returned.
     */
    public DetectionResultBuilder setCode(final String code)
    {
        this.code = code;
        return this;
    }

    /**
     * Build an instance of {@link DetectionResult}, using the field values provided to this builder
     *
     * @return newly constructed {@link DetectionResult}
     */
    public DetectionResult build()
    {
        return new DetectionResult(this);
    }
}
