package com.lannevan.core.kernel.state;

/**
 * Global switch of the kernel log level identifiers; toggled and read by
 * {@link com.lannevan.core.kernel.loglevel.PatternLogLevelIdentifier} and
 * {@link com.lannevan.core.kernel.loglevel.LogLevelIdentifierPerformanceChecker}.
 */
public final class KernelState
{
    /**
     * Toggled by the identifiers; <code>false</code> by default.
     */
    public static boolean flag;

    private KernelState()
    {
    }
}
