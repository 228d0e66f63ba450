/*
 * An error-level Message whose text is a code and which keeps the related CodedException in
 * payload.
 */
package com.lannevan.core.api.detection;

import com.lannevan.core.api.CodedException;

public class ErrorWithPayload extends Message {

    public final CodedException payload;

    public ErrorWithPayload(final String code, final CodedException payload) {
        super(Level.ERROR, code);
        this.payload = payload;
    }
}
