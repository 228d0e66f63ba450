package com.lannevan.core.api.throttle;

import com.lannevan.core.api.ApiException;

/**
 * Thrown when a task may not run now because its host or queue is throttled.
 */
public class ThrottleException extends ApiException {

    public ThrottleException(String message) {
        super(message);
    }

    public ThrottleException(String message, Throwable cause) {
        super(message, cause);
    }
}
