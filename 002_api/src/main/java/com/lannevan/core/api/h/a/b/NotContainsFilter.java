/*
 * Inverts ContainsFilter, accepting a result whose text lacks the pattern; both the plain text and
 * the wildcard path are negated.
 */
package com.lannevan.core.api.h.a.b;

import com.lannevan.core.api.util.ResultEntry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Filter which matches results whose text does not contain the (wildcard) pattern
 */
@XmlRootElement(name = "notContainsFilter")
@XmlAccessorType(XmlAccessType.NONE)
public class NotContainsFilter extends ContainsFilter {

    /**
     * The no arg c'tor for jaxb.
     */
    protected NotContainsFilter() {
    }

    public NotContainsFilter(String pattern) {
        super(pattern);
    }

    public NotContainsFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    public boolean matches(ResultEntry resultEntry) {
        // Calling the parent keeps its initialization check and its choice between text search and
        // regex before negating.
        return !super.matches(resultEntry);
    }

    @Override
    public boolean isNegating() {
        // Overrides the false reported by WildcardFilter.
        return true;
    }

    @Override
    public NotContainsFilter clone() {
        return (NotContainsFilter) super.clone();
    }
}
