/*
 * Wildcard filter whose compiled expression carries a trailing $ anchor, so the pattern must match
 * at the end rather than anywhere.
 */
package com.lannevan.core.api.h.a.b;

import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.util.ResultEntry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Filter which matches results whose text ends with the (wildcard) pattern
 */
@XmlRootElement(name = "endsWithFilter")
@XmlAccessorType(XmlAccessType.NONE)
public class EndsWithFilter extends WildcardFilter {

    /**
     * The no arg c'tor for jaxb.
     */
    protected EndsWithFilter() {
    }

    public EndsWithFilter(String pattern) {
        super(pattern);
    }

    public EndsWithFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    public Filter initialize() {
        ensureIsNotInitializedAndMarkAsInitialized();
        // A plain pattern such as done becomes the quoted text followed by $, so "task done"
        // matches while "done later" does not.
        compile("", "$");
        return this;
    }

    @Override
    public boolean matches(ResultEntry resultEntry) {
        ensureIsInitialized();
        // Even plain patterns are checked through this anchored regex.
        return find(resultEntry.getText());
    }

    @Override
    public EndsWithFilter clone() {
        return (EndsWithFilter) super.clone();
    }
}
