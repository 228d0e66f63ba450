/*
 * Wildcard filter that accepts a result when its pattern occurs anywhere in the text; plain
 * patterns take a text search, wildcard patterns the compiled expression.
 */
package com.lannevan.core.api.h.a.b;

import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.util.ResultEntry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Filter which matches results whose text contains the (wildcard) pattern
 */
@XmlRootElement(name = "containsFilter")
@XmlAccessorType(XmlAccessType.NONE)
public class ContainsFilter extends WildcardFilter {

    /**
     * The no arg c'tor for jaxb.
     */
    protected ContainsFilter() {
    }

    public ContainsFilter(String pattern) {
        super(pattern);
    }

    public ContainsFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    public Filter initialize() {
        ensureIsNotInitializedAndMarkAsInitialized();
        // No anchors: with an empty prefix and suffix the expression may match at any position.
        compile("", "");
        return this;
    }

    @Override
    public boolean matches(ResultEntry resultEntry) {
        ensureIsInitialized();
        // A plain pattern, including one whose wildcards were all escaped, is checked by
        // WildcardPatterns.containsText with the filter's case setting instead of the regex.
        if (isPlainText())
            return WildcardPatterns.containsText(resultEntry, getPlainText(), caseSensitive);
        return find(resultEntry.getText());
    }

    @Override
    public ContainsFilter clone() {
        return (ContainsFilter) super.clone();
    }
}
