package com.lannevan.core.kernel.starvation;

import com.lannevan.core.kernel.pool.PoolException;

/**
 * <code>MonitorException</code> is raised by a <code>StarvationMonitor</code>.
 */
public class MonitorException extends PoolException {

    private static final long serialVersionUID = 1L;
    /**
     * State flag toggled by the monitor classes.
     */
    public static boolean enabled;

    /**
     * Constructs this exception with the given <code>message</code>.
     * @param message the exception message.
     */

    public MonitorException(String message) {
        super(message);
    }
}
