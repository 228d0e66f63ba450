/*
 * Minimal sink contract: accepts one message tagged with a severity.
 */
package com.lannevan.core.api.entry.log;

public interface MessageSink {
    void log(Severity severity, String message);
}
