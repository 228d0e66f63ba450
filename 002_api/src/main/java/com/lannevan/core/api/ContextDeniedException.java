/*
 * CodedException subtype adding no fields; its constructors forward message, data source and
 * optional cause, so the source text ends up in the message.
 */
package com.lannevan.core.api;

import com.lannevan.core.api.model.DataSource;

public class ContextDeniedException extends CodedException {
    private static final long serialVersionUID = 1L;

    public ContextDeniedException(final String _msg, final DataSource _context, Throwable cause) {
        super(_msg, _context, cause);
    }

    public ContextDeniedException(final String _string, final DataSource _context) {
        super(_string, _context);
    }

}
