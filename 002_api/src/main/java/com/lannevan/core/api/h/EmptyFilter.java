/*
 * Filter that accepts every result once initialized, reports itself as empty and non-negating, and
 * dispatches visitors to visitEmpty.
 */
package com.lannevan.core.api.h;

import com.lannevan.core.api.util.ResultEntry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Filter which matches all results
 */
@XmlRootElement(name = "emptyFilter")
@XmlAccessorType(XmlAccessType.NONE)
public class EmptyFilter extends AbstractFilter {

    @Override
    public Filter initialize() {
        ensureIsNotInitializedAndMarkAsInitialized();
        return this;
    }

    @Override
    public boolean matches(ResultEntry resultEntry) {
        // Although the answer is constant, matching before initialize still throws
        // IllegalStateException.
        ensureIsInitialized();
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Unlike matches, this has no initialization check, so it can be asked at any time.
        return true;
    }

    @Override
    public boolean isNegating() {
        return false;
    }

    @Override
    public EmptyFilter clone() {
        return (EmptyFilter) super.clone();
    }

    @Override
    public void accept(FilterVisitor visitor) {
        visitor.visitEmpty(this);
    }
}
