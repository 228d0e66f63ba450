/*
 * Exception built from a message text alone; base class of the configuration, protocol and
 * response exceptions.
 */
package com.lannevan.core.api;

public class MessageException extends ApiException {
    private static final long serialVersionUID = 1L;

    public MessageException(String _msg) {
        super(_msg);
    }
}
