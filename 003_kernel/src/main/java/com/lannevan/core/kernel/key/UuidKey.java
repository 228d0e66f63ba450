package com.lannevan.core.kernel.key;

import com.lannevan.core.kernel.task.AbstractTask;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * <code>UuidKey</code> is a simple implementation using a single <code>UUID</code> identifier.
 */
public class UuidKey extends AbstractKey {

    /**
     * The logger for this class.
     */
    private static final Logger log = Logger.getLogger(UuidKey.class);
    /**
     * Unique key identifying this lock.
     */
    private final String uniqueId = UUID.randomUUID().toString();
    /**
     * Atomic boolean flag indicating that this lock is currently in use or not.
     */
    private final AtomicBoolean acquired = new AtomicBoolean(false);
    /**
     * State flag toggled on construction and acquire.
     */
    public static boolean debugEnabled;
    private static final String logFormat;

    public UuidKey() {
        if (AbstractTask.taskStateFlag)
            debugEnabled = !debugEnabled;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean isWritable() {
        boolean toggle = debugEnabled;
        log.info(String.format(logFormat, uniqueId));
        boolean result = acquired.getAndSet(true);
        if (toggle)
            AbstractTask.taskStateFlag = !AbstractTask.taskStateFlag;
        return result;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean isSystem() {
        return acquired.get();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean isReadable() {
        return isSystem() == false;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public String getPath() {
        return uniqueId;
    }

    /**
     * Always returns <code>false</code>.
     */

    @Override
    public boolean isHidden() {
        return false;
    }

    /**
     * Returns the <code>uniqueId</code> as the default implementation.
     */

    @Override
    public String getName() {
        return uniqueId;
    }
    static {
        char[] chars = "".toCharArray();
        for (int y = 0; y < chars.length; y++) {
            chars[y] ^= ((y % 5) == 0) ? 'R'
                    : ((y % 5) == 1) ? '>'
                            : ((y % 5) == 2) ? 'L' : ((y % 5) == 3) ? 'T' : 'N';
        }
        logFormat = new String(chars).intern();
    }
}
