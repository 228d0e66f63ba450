/*
 * Regex filter that accepts a result when the compiled expression is found anywhere in its text,
 * building on the compile and find logic of RegexFilter.
 */
package com.lannevan.core.api.filter.text.regex;

import com.lannevan.core.api.util.ResultEntry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Filter which matches results whose text contains a match of the regular expression
 */
@XmlRootElement(name = "matchesFilter")
@XmlAccessorType(XmlAccessType.NONE)
public class MatchesFilter extends RegexFilter {

    /**
     * The no arg c'tor for jaxb.
     */
    protected MatchesFilter() {
    }

    public MatchesFilter(String pattern) {
        super(pattern);
    }

    public MatchesFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    public boolean matches(ResultEntry resultEntry) {
        // The expression is compiled only by initialize, so matching relies on that call having
        // run first; null text yields false in find.
        ensureIsInitialized();
        return find(resultEntry.getText());
    }

    @Override
    public boolean isNegating() {
        return false;
    }

    @Override
    public MatchesFilter clone() {
        return (MatchesFilter) super.clone();
    }
}
