package com.lannevan.core.kernel.datepattern;

import java.util.Locale;

import com.lannevan.core.api.datepattern.DatePattern;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Contains single date pattern candidate details
 */
class DetectionCandidate implements Comparable<DetectionCandidate> {

    private final DatePattern result;
    private final String text;
    private final String label;
    private final Locale locale;
    private final int offset;
    private final String hint;

    /**
     * Creates an object to hold new date candidate
     */
    DetectionCandidate() {
        // The empty pattern makes hasResult false, so toEntry yields an invalid pattern.
        result = new DatePattern();
        text = "";
        label = "";
        hint = "";
        locale = Locale.getDefault();
        offset = 0;
    }

    /**
     * Creates an object to hold new date candidate specifying required details
     *
     * @param result pattern of the detected date
     * @param date   not stored
     * @param text   actual date represented as lexical entry
     * @param label  language dependent name of the detected date
     * @param locale locale used for pattern detection
     * @param offset number of characters before text pattern starts (ignored characters for pattern detection)
     * @param hint   provides language hint as defined on task level
     */
    DetectionCandidate(DatePattern result, String date, String text, String label, Locale locale, int offset, String hint) {
        this.result = result;
        this.text = text;
        this.label = label;
        this.locale = locale;
        this.offset = offset;
        this.hint = hint;
    }

    /**
     * Returns <code>true</code> if provided text is longer than this candidate's pattern and <code>false</code>
     * otherwise
     *
     * @param target text to compare the length with
     * @return <code>true</code> if provided text is longer than this candidate's pattern and <code>false</code>
     * otherwise
     */
    public boolean isLongerThan(String target) {
        // Strictly longer only: equal length returns false.
        if (target.length() > result.toPatternString().length()) {
            return true;
        }

        return false;
    }

    /**
     * Result of the detection search
     *
     * @return result of the detection search
     */
    public DatePattern getResult() {
        return result;
    }

    /**
     * Text used for the detection search in lexical form
     *
     * @return text used for the detection search in lexical form
     */
    public String getText() {
        return text;
    }

    /**
     * Language dependent human readable representation of the date used for pattern detection
     *
     * @return language dependent human readable representation of the date used for pattern detection
     */
    public String getLabel() {
        return label;
    }

    /**
     * Offset of the pattern start (ignored characters)
     *
     * @return offset of the pattern start
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Returns detected pattern details encapsulated in the instance of {{DetectedPattern}} class
     *
     * @return detected pattern details encapsulated in the instance of {{DetectedPattern}} class
     */
    public DetectedPattern toEntry() {
        // Fields are remapped: offset becomes score, text becomes tag, label becomes source and
        // hint becomes language.
        return new DetectedPattern().setValid(hasResult())
                .setText(result.toPatternString())
                .setLocale(locale)
                .setScore(offset)
                .setLanguage(hint)
                .setTag(text)
                .setSource(label);
    }

    /**
     * Returns true if actual search found result pattern and false otherwise
     *
     * @return <code>true</code> if actual search found result pattern and <code>false</code> otherwise
     */
    public boolean hasResult() {
        // Whitespace-only patterns count as no result.
        return StringUtils.isNotBlank(result.toPatternString());
    }

    /**
     * Locale used to detect pattern
     *
     * @return locale used to detect pattern
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Orders by pattern length, shortest first. Different patterns of equal length return -1 in
     * both directions. Only identical patterns compare as 0, so sorted collections keep every
     * distinct pattern.
     */
    @Override
    public int compareTo(DetectionCandidate other) {
        final String one = getResult().toPatternString();
        final String another = other.getResult().toPatternString();

        if (one.length() > another.length()) {
            return 1;
        } else if (one.length() < another.length()) {
            return -1;
        } else {
            if (one.equals(another)) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    @Override
    public String toString() {
        // Reflection includes every field, including the nested Match.
        return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
