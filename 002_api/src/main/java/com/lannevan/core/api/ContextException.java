/*
 * Unlike CodedException, keeps the EntryHeader apart from the message: the header is stored as
 * given, is not checked for null and is not added to the text.
 */
package com.lannevan.core.api;

import com.lannevan.core.api.model.EntryHeader;

/**
 * Exception carrying the entry header it relates to.
 */
public class ContextException extends ApiException {
    private static final long serialVersionUID = 1L;
    private final EntryHeader context;

    public ContextException(final String _msg, EntryHeader context) {
        super(_msg);
        this.context = context;
    }

    public EntryHeader getContext() {
        return context;
    }
}
