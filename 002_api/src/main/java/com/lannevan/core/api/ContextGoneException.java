/*
 * CodedException subtype without extra fields; the message, data source and optional cause are
 * forwarded, and CodedException appends the source's text.
 */
package com.lannevan.core.api;

import com.lannevan.core.api.model.DataSource;

public class ContextGoneException extends CodedException {
    private static final long serialVersionUID = 1L;

    public ContextGoneException(final String _string, final DataSource _context, Throwable cause) {
        super(_string, _context, cause);
    }

    public ContextGoneException(final String _string, final DataSource _context) {
        super(_string, _context);
    }

}
