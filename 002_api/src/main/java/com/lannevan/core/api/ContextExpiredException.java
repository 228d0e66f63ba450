/*
 * CodedException subtype with no extra state; message, data source and optional cause go unchanged
 * to CodedException, which appends the source to the message.
 */
package com.lannevan.core.api;

import com.lannevan.core.api.model.DataSource;

public class ContextExpiredException extends CodedException {
    private static final long serialVersionUID = 1L;

    public ContextExpiredException(String _string, DataSource _context) {
        super(_string, _context);
    }

    public ContextExpiredException(final String _msg, final DataSource _context, Throwable cause) {
        super(_msg, _context, cause);
    }
}
