/*
 * Inverts MatchesFilter: a result passes when the expression is not found in its text, so a result
 * with null text passes.
 */
package com.lannevan.core.api.filter.text.regex;

import com.lannevan.core.api.util.ResultEntry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Filter which matches results whose text contains no match of the regular expression
 */
@XmlRootElement(name = "notMatchesFilter")
@XmlAccessorType(XmlAccessType.NONE)
public class NotMatchesFilter extends MatchesFilter {

    /**
     * The no arg c'tor for jaxb.
     */
    protected NotMatchesFilter() {
    }

    public NotMatchesFilter(String pattern) {
        super(pattern);
    }

    public NotMatchesFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    public boolean matches(ResultEntry resultEntry) {
        // Delegates to the parent so its initialization check still runs before the result is
        // negated.
        return !super.matches(resultEntry);
    }

    @Override
    public boolean isNegating() {
        // Reports true so callers can tell this filter inverts its match.
        return true;
    }

    @Override
    public NotMatchesFilter clone() {
        return (NotMatchesFilter) super.clone();
    }
}
