/*
 * CodedException subtype holding nothing of its own; both constructors delegate, so the message
 * always ends with a space and the data source's text.
 */
package com.lannevan.core.api;

import com.lannevan.core.api.model.DataSource;

public class ContextForbiddenException extends CodedException {
    private static final long serialVersionUID = 1L;

    public ContextForbiddenException(final String _string, final DataSource _context, Throwable cause) {
        super(_string, _context, cause);
    }

    public ContextForbiddenException(final String _string, final DataSource _context) {
        super(_string, _context);
    }

}
