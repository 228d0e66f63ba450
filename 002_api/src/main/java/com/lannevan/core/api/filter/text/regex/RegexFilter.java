package com.lannevan.core.api.filter.text.regex;

import com.lannevan.core.api.filter.text.PatternFilterVisitor;
import com.lannevan.core.api.filter.text.TextFilter;
import com.lannevan.core.api.h.Filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Base class for text filters whose pattern is a regular expression
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class RegexFilter extends TextFilter {

    /**
     * The compiled regular expression of the pattern.
     */
    private Pattern regex;

    protected RegexFilter() {
    }

    protected RegexFilter(String pattern) {
        super(pattern);
    }

    protected RegexFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    /**
     * {@inheritDoc}
     * @throws java.util.regex.PatternSyntaxException if the pattern is not a valid regular expression
     */
    @Override
    public Filter initialize() {
        ensureIsNotInitializedAndMarkAsInitialized();
        regex = compileRegex(pattern);
        return this;
    }

    /**
     * Determine if the regular expression is found in the given text
     * @param text text to search
     * @return true if the regular expression is found
     */
    protected boolean find(String text) {
        return text != null && regex.matcher(text).find();
    }

    @Override
    protected Matcher getFindRegionsMatcher(String text) {
        return regex.matcher(text);
    }

    @Override
    public void accept(PatternFilterVisitor patternFilterVisitor) {
        patternFilterVisitor.visitRegex(this);
    }
}
