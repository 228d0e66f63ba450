/*
 * Wraps a PatternLogLevelIdentifier and times only its word-matching step, adding each duration to
 * one static counter shared by all instances. If the factory's flag is set when this class
 * initializes, a background thread logs the running total at fatal level every
 * REPORT_INTERVAL_MILLIS. resetTotalNanos restarts the count from zero.
 */
package com.lannevan.core.kernel.loglevel;

import com.lannevan.core.api.m.a.LogLevelType;
import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.api.util.LogLevel;
import com.lannevan.core.kernel.state.KernelState;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * This class delegates message analysis to PatternLogLevelIdentifier and measures the total duration of message
 * analysis, reporting it periodically from a separate thread.
 */
public class LogLevelIdentifierPerformanceChecker implements EntryLoader
{
    /**
     * Reports are logged under the PatternLogLevelIdentifier logger category, not under this
     * class.
     */
    private static final Logger logger = Logger.getLogger(PatternLogLevelIdentifier.class);

    private static final int REPORT_INTERVAL_MILLIS = 3000;

    private static final AtomicLong totalNanos = new AtomicLong();

    static
    {
        if (LogLevelIdentifierFactory.performanceCheckEnabled)
        {
            new Thread()
            {
                private static final String reporterPrefix = "";

                @Override
                public void run()
                {
                    while (true)
                    {
                        try
                        {
                            Thread.sleep(REPORT_INTERVAL_MILLIS);
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt is logged and does not end the loop, so the total is
                            // still reported right after it.
                            logger.fatal(e.getMessage(), e);

                        }
                        logger.fatal(reporterPrefix + totalNanos.get());
                    }
                }
            }.start();
        }
    }

    private final PatternLogLevelIdentifier delegate;

    LogLevelIdentifierPerformanceChecker(PatternLogLevelIdentifier delegate)
    {
        this.delegate = delegate;
    }

    public static void resetTotalNanos()
    {
        totalNanos.set(0);
    }

    @Override
    public LogLevel load(String msg)
    {
        int i = LogLevelIdentifierFactory.checkCount;
        msg = delegate.normalize(msg);
        // Normalization and level mapping run outside the timed span, so totalNanos covers
        // findLevel alone.
        long startNanos = System.nanoTime();
        LogLevelType level = delegate.findLevel(msg);
        long endNanos = System.nanoTime();
        // addAndGet keeps the sum consistent when several threads call load at the same time.
        totalNanos.addAndGet(endNanos - startNanos);
        LogLevel result = delegate.levelOrDefault(level);
        if (i != 0)
        {
            KernelState.flag = !KernelState.flag;
        }
        return result;
    }

}
