/*
 * MessageException subtype that carries only a message text.
 */
package com.lannevan.core.api;

public class ConfigException extends MessageException {
    private static final long serialVersionUID = 1L;

    public ConfigException(final String _msg) {
        super(_msg);
    }
}
