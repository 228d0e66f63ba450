/*
 * A PageException subtype that adds no state and is built from a message alone.
 */
package com.lannevan.core.shell.cache;

public class PageLoadException extends PageException {

    private static final long serialVersionUID = 1L;

    public PageLoadException(String message) {
        super(message);
    }
}
