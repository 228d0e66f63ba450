package com.lannevan.core.api.h.a.b;

import com.lannevan.core.api.filter.text.PatternFilterVisitor;
import com.lannevan.core.api.filter.text.TextFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for text filters whose pattern may contain the wildcards '*' (any characters) and '?' (one character).
 * A pattern without wildcards is taken as plain text.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class WildcardFilter extends TextFilter {

    private static final String WILDCARDS = "*?";

    /**
     * Shared switch, read and toggled by {@link WildcardPatterns}.
     */
    public static boolean flag;

    /**
     * The plain text to look for, null if the pattern contains wildcards.
     */
    private String plainText;

    /**
     * The compiled (anchored) regular expression of the pattern.
     */
    private Pattern regex;

    protected WildcardFilter() {
    }

    protected WildcardFilter(String pattern) {
        super(pattern);
    }

    protected WildcardFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    /**
     * Compile the pattern of this filter. A pattern without wildcards is quoted, otherwise it is translated into a
     * regular expression.
     * @param regexPrefix prepended to the regular expression (e.g. an anchor)
     * @param regexSuffix appended to the regular expression (e.g. an anchor)
     */
    protected void compile(String regexPrefix, String regexSuffix) {
        if (StringUtils.containsAny(pattern, WILDCARDS)) {
            String normalized = WildcardPatterns.normalizePattern(pattern);
            String wildcardRegex = WildcardPatterns.toRegex(normalized);
            if (!wildcardRegex.equals(normalized)) {
                plainText = null;
                regex = compileRegex(regexPrefix + wildcardRegex + regexSuffix);
                return;
            }
            // only escaped wildcards: the pattern is plain text
            plainText = WildcardPatterns.quoteEscapes(normalized);
        } else {
            plainText = pattern;
        }
        regex = compileRegex(regexPrefix + Pattern.quote(plainText) + regexSuffix);
    }

    /**
     * Determine if the pattern of this filter is plain text (contains no wildcard)
     * @return true if the pattern is plain text
     */
    protected boolean isPlainText() {
        return plainText != null;
    }

    /**
     * Get the plain text of the pattern, with escaped wildcards unescaped
     * @return the plain text or null if the pattern contains wildcards
     */
    protected String getPlainText() {
        return plainText;
    }

    /**
     * Determine if the compiled pattern is found in the given text
     * @param text text to search
     * @return true if the compiled pattern is found
     */
    protected boolean find(String text) {
        return text != null && regex.matcher(text).find();
    }

    @Override
    protected Matcher getFindRegionsMatcher(String text) {
        return regex.matcher(text);
    }

    @Override
    public boolean isNegating() {
        return false;
    }

    @Override
    public void accept(PatternFilterVisitor patternFilterVisitor) {
        patternFilterVisitor.visitWildcard(this);
    }
}
