/*
 * Exception tied to a DataSource, which it stores and also appends to the message text.
 */
package com.lannevan.core.api;

import com.lannevan.core.api.model.DataSource;

/**
 * Exception associated witj a specific datasource
 *
 */
public class CodedException extends ApiException {
    private static final long serialVersionUID = 1L;
    private final DataSource context;

    /**
     * The message is the text, a space, then the context's toString; e.g. "Denied" with a context
     * rendering as "db1" gives "Denied db1". A null context throws NullPointerException.
     */
    public CodedException(final String _msg, final DataSource _context) {
        super(_msg + " " + _context.toString());
        context = _context;
    }

    public CodedException(final String _msg, final DataSource _context, final Throwable _cause) {
        super(_msg + " " + _context.toString(), _cause);
        context = _context;
    }

    public DataSource getContext() {
        return context;
    }
}
