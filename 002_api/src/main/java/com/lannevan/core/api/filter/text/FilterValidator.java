/*
 * Checks whether a pattern yields a usable filter: the subclass builds the filter in createFilter,
 * tryInitialize initializes it, and any exception is caught and its message kept for
 * getErrorMessage.
 */
package com.lannevan.core.api.filter.text;

import com.google.common.base.Preconditions;

/**
 * Validator that checks whether a filter created from a pattern can be initialized
 */
public abstract class FilterValidator {

    private final String pattern;
    private String errorMessage;

    protected FilterValidator(String pattern) {

        this.pattern = pattern;
    }

    public boolean tryInitialize() {
        try {
            createFilter(pattern).initialize();
            return true;
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return false;
        }
    }

    protected abstract TextFilter createFilter(String pattern);

    public String getErrorMessage() {
        // Throws NullPointerException unless some earlier tryInitialize failed with a non-null
        // message; a later success does not clear it.
        Preconditions.checkNotNull(errorMessage);
        return errorMessage;
    }
}
