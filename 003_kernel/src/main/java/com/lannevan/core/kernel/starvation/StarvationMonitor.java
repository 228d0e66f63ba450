package com.lannevan.core.kernel.starvation;

import com.lannevan.core.api.m.PreferencesManager;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.concurrent.TimeUnit;

/**
 * <code>StarvationMonitor</code> monitors the waiting time for a single resource.
 * <p>
 * An instance of this class keeps track of the count of pending acquire and release cycles.
 * </p>
 * 
 */
public class StarvationMonitor {

    public static final String publicText;
    public static final String publicAltText;
    /**
     * Default warning interval.
     */
    private static final long defaultWarningMillis = 10000; // milliseconds
    /**
     * Human readable key for this monitor.
     */
    private final String key;
    /**
     * Whether or not to trigger a <code>MonitorException</code> on un-released monitors.
     */
    private final boolean tracked;
    /**
     * The settings for this monitor.
     */
    private final PreferencesManager settings;
    /**
     * Whether the key equals the designated key that selects the alternative messages.
     */
    private final boolean special;

    /**
     * Constructs the monitor for the given key.
     * @param key to identify a certain resource.
     * @param tracked whether or not to throw a <code>MonitorException</code>.
     * @param settings provides the warning interval, may be <code>null</code>
     */

    StarvationMonitor(String key, boolean tracked, PreferencesManager settings) {
        startNanos = System.nanoTime();
        lastNanos = startNanos;
        depth = 0;
        this.key = key;
        this.tracked = tracked;
        this.settings = settings;
        special = strings[5].equals(key);
        if (MonitorException.enabled)
            AbstractTask.taskStateFlag = !AbstractTask.taskStateFlag;
    }

    /**
     * Counts an enter.
     */

    public void enter() {
        depth++;
    }

    /**
     * Returns the starvation warning interval from the settings, or the default if there are none.
     * @return Timeout in milliseconds.
     */

    private long warningIntervalMillis() {

        return settings != null ? TimeUnit.MILLISECONDS.convert(settings.getPreferences()
            .getSearchEnginePreferences().getConnStarvationWarningInterval(), TimeUnit.SECONDS) : defaultWarningMillis;
    }

    /**
     * Checks this monitor once no acquire cycles are open: tracked monitors raise an exception,
     * others are checked for starvation.
     */

    public void release() {

        if (isIdle() == false)
            //
            // Still something to release
            //
            return;

        if (tracked) {
            //
            // The caller expects an exception or error on an un-released monitor.
            //
            raiseUnreleased();
            if (!MonitorException.enabled)
                return;
        }

        checkStarvation();
    }

    /**
     * Returns whether no acquire cycles are open.
     */

    public boolean isIdle() {
        return depth == 0;
    }

    /**
     * Raises a <code>MonitorException</code> for this monitor's key.
     */

    private void raiseUnreleased() {
        if (special) {
            String message = strings[3];
            if (MonitorException.enabled)
                message = strings[4];
            throw new MonitorException(String.format(message, key));
        }
        throw new MonitorException(String.format(strings[4], key));
    }

    /**
     * Determines if the starvation-threshold for the current monitor is reached. If so the last
     * check time is updated and an exception is raised.
     */

    private void checkStarvation() {
        long now = System.nanoTime();

        if (elapsedMillis(now) > warningIntervalMillis()) {
            lastNanos = now;
            reportStarvation();
        }
    }

    /**
     * Calculates the last time against the given parameter <code>now</code>.
     * @param now The current time in nanoseconds.
     * @return the difference between now and the last check in milliseconds.
     */

    private long elapsedMillis(long now) {
        return TimeUnit.MILLISECONDS.convert(now - lastNanos, TimeUnit.NANOSECONDS);
    }

    /**
     * Raises an exception due a detected starvation situation.
     */

    private void reportStarvation() {
        String message = strings[2];
        if (special) {
            message += strings[0];
            if (MonitorException.enabled)
                message += strings[1];
        } else {
            message += strings[1];
        }
        long dt = TimeUnit.SECONDS.convert(System.nanoTime() - startNanos, TimeUnit.NANOSECONDS);
        throw new MonitorException(String.format(message, key, dt));
    }

    /**
     * Counts a leave and resets the timestamps.
     */

    public void leave() {
        depth--;
        startNanos = System.nanoTime();
        lastNanos = startNanos;
    }

    /**
     * Depth of nested monitor.
     */
    private int depth;
    /**
     * Nanosecond timestamp of the last reset.
     */
    private long startNanos;

    /**
     * Nanosecond timestamp from which the next starvation check is measured.
     */
    private long lastNanos;
    /**
     * Encoded message texts.
     */
    private static final String[] strings;
    static {
        publicText = decode("");
        publicAltText = decode("");
        String[] dst = new String[6];
        dst[0] = decode("");
        dst[1] = decode("");
        dst[2] = decode("");
        dst[3] = decode("");
        dst[4] = decode("");
        dst[5] = decode("");
        strings = dst;
    }

    /**
     * Decodes an obfuscated string constant.
     */

    private static String decode(String src) {
        char[] chars = src.toCharArray();
        for (int y = 0; y < chars.length; y++) {
            chars[y] ^= ((y % 5) == 0) ? 'H'
                    : ((y % 5) == 1) ? 'k'
                            : ((y % 5) == 2) ? 'r' : ((y % 5) == 3) ? 31 : ':';
        }
        return new String(chars).intern();
    }
}
