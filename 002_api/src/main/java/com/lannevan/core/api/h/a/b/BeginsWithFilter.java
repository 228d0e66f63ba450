/*
 * Wildcard filter whose compiled expression carries a leading ^ anchor, so the pattern must match
 * at the start rather than anywhere.
 */
package com.lannevan.core.api.h.a.b;

import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.util.ResultEntry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Filter which matches results whose text begins with the (wildcard) pattern
 */
@XmlRootElement(name = "beginsWithFilter")
@XmlAccessorType(XmlAccessType.NONE)
public class BeginsWithFilter extends WildcardFilter {

    /**
     * The no arg c'tor for jaxb.
     */
    protected BeginsWithFilter() {
    }

    public BeginsWithFilter(String pattern) {
        super(pattern);
    }

    public BeginsWithFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    public Filter initialize() {
        ensureIsNotInitializedAndMarkAsInitialized();
        // A plain pattern such as err becomes ^ followed by the quoted text, so "error 5" matches
        // and "an error" does not; wildcard patterns get the same anchor.
        compile("^", "");
        return this;
    }

    @Override
    public boolean matches(ResultEntry resultEntry) {
        ensureIsInitialized();
        // Even a plain pattern goes through the anchored regex here.
        return find(resultEntry.getText());
    }

    @Override
    public BeginsWithFilter clone() {
        return (BeginsWithFilter) super.clone();
    }
}
