/*
 * An ApiException subtype carrying only a message, thrown by PageLoader when a shell result fails
 * its validation checks.
 */
package com.lannevan.core.shell.cache;

import com.lannevan.core.api.ApiException;

public class PageException extends ApiException {

    private static final long serialVersionUID = 1L;

    public static boolean verbose = false;

    public PageException(String message) {
        super(message);
    }
}
