/*
 * WrapperException that also carries an EntryHeader and a plain description kept apart from the
 * message. The static create factories take an Optional header and return this subtype only when a
 * header is present, otherwise a plain WrapperException, so only results that are ContextAware
 * carry a header.
 */
package com.lannevan.core.api;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.lannevan.core.api.model.EntryHeader;

public class OptionalContextException extends WrapperException implements ContextAware {
    private static final long serialVersionUID = 1L;
    private final EntryHeader context;
    private final String description;

    public OptionalContextException(String _msg, Throwable _cause, EntryHeader context) {
        super(_msg, _cause);
        Preconditions.checkNotNull(_msg);
        this.context = context;
        this.description = _msg;
    }

    public OptionalContextException(Throwable _cause, EntryHeader context) {
        super(_cause);
        this.context = context;
        String str;
        // Falls back to an empty description when the cause has no message, so getDescription does
        // not return null for this constructor.
        if (_cause.getMessage() == null) {
            str = "";
        } else {
            str = _cause.getMessage();
        }
        this.description = str;
    }

    public OptionalContextException(final String _msg, EntryHeader context) {
        // An explicit null cause marks the cause as already set, so a later initCause call on this
        // exception throws IllegalStateException.
        super(_msg, null);
        Preconditions.checkNotNull(_msg);
        this.context = context;
        this.description = _msg;
    }

    /**
     * E.g. Optional.absent() yields a plain WrapperException with the same text and cause; a
     * present header yields the header-carrying subtype.
     */
    public static WrapperException create(String description, Throwable _cause, Optional<EntryHeader> context) {
        if (context.isPresent()) {
            return new OptionalContextException(description, _cause, context.get());
        } else {
            return new WrapperException(description, _cause);
        }
    }

    /**
     * Same choice as above for a cause alone; the chosen constructor reads the cause's message, so
     * the cause must not be null.
     */
    public static WrapperException create(Throwable _cause, Optional<EntryHeader> context) {
        if (context.isPresent()) {
            return new OptionalContextException(_cause, context.get());
        } else {
            return new WrapperException(_cause);
        }
    }

    @Override
    public EntryHeader getContext() {
        return context;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
