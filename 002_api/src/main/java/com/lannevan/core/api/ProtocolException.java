/*
 * MessageException subtype that carries only a message text.
 */
package com.lannevan.core.api;

public class ProtocolException extends MessageException {
    private static final long serialVersionUID = 1L;

    public ProtocolException(String _msg) {
        super(_msg);
    }
}
