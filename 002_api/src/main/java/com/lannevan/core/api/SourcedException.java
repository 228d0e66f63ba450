/*
 * WrapperException that carries the FileSystemPath2 it concerns and a description kept separate
 * from the message, meeting SourceAware like LocatedException but without adding location text to
 * the message. The source is stored unchecked and may be null.
 */
package com.lannevan.core.api;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.model.FileSystemPath2;

public class SourcedException extends WrapperException implements SourceAware {
    private static final long serialVersionUID = 1L;
    private final FileSystemPath2 source;
    private final String description;

    public SourcedException(String _msg, Throwable _cause, FileSystemPath2 source) {
        super(_msg, _cause);
        Preconditions.checkNotNull(_msg);
        this.source = source;
        this.description = _msg;
    }

    public SourcedException(Throwable _cause, FileSystemPath2 source) {
        super(_cause);
        this.source = source;
        String str;
        // With no message on the cause, the description is empty rather than null.
        if (_cause.getMessage() == null) {
            str = "";
        } else {
            str = _cause.getMessage();
        }
        this.description = str;
    }

    public SourcedException(final String _msg, FileSystemPath2 source) {
        // Uses WrapperException(String), which leaves the cause unset, so initCause can still be
        // called later, unlike OptionalContextException's message-only form.
        super(_msg);
        Preconditions.checkNotNull(_msg);
        this.source = source;
        this.description = _msg;
    }

    @Override
    public FileSystemPath2 getSource() {
        return source;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
