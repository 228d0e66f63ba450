/*
 * Holds a false debug flag, a public counter and log methods with empty bodies, so every log call
 * discards its arguments; the private constructor blocks instances.
 */
package com.lannevan.core.kernel.tail.support;

import org.apache.log4j.Logger;

public class DebugLog {
    private DebugLog() {
    }

    public static final boolean DEBUG = false;

    private static final Logger LOG = Logger.getLogger(DebugLog.class);

    public static int count = 0;


    public static void log(String msg) {
    }

    public static void log(String msg, Object... args) {
    }

    public static void log(String msg, Throwable throwable, Object... args) {
    }
}
