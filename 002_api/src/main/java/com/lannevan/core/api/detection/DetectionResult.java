package com.lannevan.core.api.detection;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Immutable result of probing a data source: the capabilities and quirks of its tools,
 * its locale and charset, and messages for the user.
 * Instances are created with {@link DetectionResultBuilder}.
 */
public class DetectionResult {

    /**
     * Which value grep reports first when asked for both the line number and the offset of a match.
     */
    public enum GrepOffsetFirst {
        /**
         * The block (byte) offset is reported before the line number
         */
        BLOCK,

        /**
         * The line number is reported before the block (byte) offset
         */
        LINE
    }

    /**
     * How awk can be made to match non-ASCII characters.
     */
    public enum AwkNonAsciiMatching {
        /**
         * awk cannot match non-ASCII characters
         */
        NOT_SUPPORTED,

        /**
         * Non-ASCII characters are matched with octal escapes
         */
        SUPPORTED_OCTAL,

        /**
         * Non-ASCII characters are matched with negated character classes
         */
        SUPPORTED_NEGATION
    }

    public static int counter;

    public final List<Message> messages;
    public final Integer startOffset;
    public final Integer endOffset;
    public final GrepOffsetFirst firstGrep;
    public final GrepOffsetFirst secondGrep;
    public final Integer lineOffset;
    public final List<Integer> offsets;
    public final Integer maxOffset;
    public final Locale locale;
    public final Charset charset;
    public final boolean strictFlag;
    public final AwkNonAsciiMatching awkNonAsciiMatching;
    public final String pattern;
    public final String text;
    public final String label;
    public final SuffixedName suffixedName;
    public final String mimeType;
    public final String description;
    public final String title;
    public final Integer count;
    public final boolean extraFlag;
    public final String note;
    public final long timestamp;
    public final String tag;
    public final String code;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean thirdFlag;

    DetectionResult(final DetectionResultBuilder builder) {
        this.messages = Collections.unmodifiableList(new ArrayList<>(builder.messages));
        this.startOffset = builder.startOffset;
        this.endOffset = builder.endOffset;
        this.firstGrep = builder.firstGrep;
        this.secondGrep = builder.secondGrep;
        this.lineOffset = builder.lineOffset;
        this.offsets = builder.offsets == null ? null : Collections.unmodifiableList(new ArrayList<>(builder.offsets));
        this.maxOffset = builder.maxOffset;
        this.locale = builder.locale;
        this.charset = builder.charset;
        this.strictFlag = builder.strictFlag;
        this.awkNonAsciiMatching = builder.awkNonAsciiMatching;
        this.pattern = builder.pattern;
        this.text = builder.text;
        this.label = builder.label;
        this.suffixedName = builder.suffixedName;
        this.mimeType = builder.mimeType;
        this.description = builder.description;
        this.title = builder.title;
        this.count = builder.count;
        this.extraFlag = builder.extraFlag;
        this.note = builder.note;
        this.timestamp = builder.timestamp;
        this.tag = builder.tag;
        this.code = builder.code;
        this.firstFlag = builder.firstFlag;
        this.secondFlag = builder.secondFlag;
        this.thirdFlag = builder.thirdFlag;
    }

    /**
     * @return a modifiable copy of the messages
     */
    public List<Message> getMessages() {
        return new ArrayList<>(messages);
    }
}
