package com.lannevan.core.kernel.datepattern;

import java.util.Comparator;
import java.util.Locale;

import com.lannevan.core.api.datepattern.PatternBuilder;
import com.lannevan.core.kernel.autofind.Validatable;
import org.apache.commons.lang3.StringUtils;

/**
 * Date pattern details returned to caller as a part of pattern detection process
 */
public class DetectedPattern implements Validatable, Comparable<DetectedPattern> {

    public static int mode;

    private boolean valid;
    private String text;
    private Locale locale;
    private String language;
    private int score;
    private String tag;
    private String source;

    /**
     * Creates new instance
     */
    public DetectedPattern() {
        // Defaults describe "no result": valid false, empty text and language, and a null locale,
        // so buildPattern returns "".
        text = "";
        language = "";
        // The score stays -1 until set. DetectionCandidate.toEntry stores the candidate offset
        // here.
        score = -1;
    }

    @Override
    public int compareTo(DetectedPattern other) {
        // A null text sorts before any non-null text; two null texts compare equal.
        if (this.getText() != null && other.getText() != null) {
            return this.getText().compareTo(other.getText());
        } else if (this.getText() == null) {
            return other.getText() == null ? 0 : -1;
        } else {
            return 1;
        }
    }

    /**
     * Compares this instance with provided one using provided comparator
     *
     * @param other      pattern to compare this instance with
     * @param comparator comparator used for comparison
     * @return result of the comparator applied to this instance and provided one
     */
    public int compareWith(DetectedPattern other, Comparator<DetectedPattern> comparator) {
        return comparator.compare(this, other);
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    /**
     * Returns <code>true</code> if there is no valid result for the search and <code>false</code> otherwise
     *
     * @return <code>true</code> if there is no valid result for the search and <code>false</code> otherwise
     */
    public boolean isInvalid() {
        return !valid;
    }

    public String getText() {
        return text;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Converts internally stored date pattern to regex pattern
     *
     * @return date pattern into regexp pattern
     */
    public String buildPattern() {
        // Both a non-blank text and a locale are required. An empty regex would match at position
        // 0 of any input, so callers must check the result.
        if (!StringUtils.isBlank(text) && locale != null) {
            return PatternBuilder.build(text, locale);
        } else {
            return "";
        }
    }

    public String getLanguage() {
        return language;
    }

    public int getScore() {
        return score;
    }

    /**
     * Only sets the flag to true. Use setValid to clear it.
     */
    protected DetectedPattern markValid() {
        valid = true;
        return this;
    }

    protected DetectedPattern setValid(boolean valid) {
        this.valid = valid;
        return this;
    }

    protected DetectedPattern setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    protected DetectedPattern setText(String text) {
        this.text = text;
        return this;
    }

    protected DetectedPattern setLanguage(String language) {
        this.language = language;
        return this;
    }

    protected DetectedPattern setScore(int score) {
        this.score = score;
        return this;
    }

    /**
     * Identifies text used for detection purposes
     *
     * @param tag text used for detection purposes
     * @return this instance with added text used for detection purposes
     */
    public DetectedPattern setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Identifies source used for detection
     *
     * @param source source used for detection
     * @return this instance with added source used for detection
     */
    public DetectedPattern setSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * Returns text used for detection purposes
     *
     * @return text used for detection purposes
     */
    public String getTag() {
        return tag;
    }

    /**
     * Returns source used for detection
     *
     * @return source used for detection
     */
    public String getSource() {
        return source;
    }
}
