package com.lannevan.core.kernel.pool;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.m.PreferencesManager;
import com.lannevan.core.kernel.starvation.LockRegistry;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Controls load of a host.
 * If host is overloaded, 'acquire' throws {@link PoolException}.
 */
public class HostLoadGate {
    private static final Logger logger = Logger.getLogger(HostLoadGate.class);

    /**
     * Number of successful operations before connection limit will grow up.
     */
    private static final int FLUSH_THRESHOLD = 10;
    private final PermitPool permitPool;
    /**
     * Permits that are currently held (corresponding connection(s) are active).
     */
    private final Set<String> activeKeys = new HashSet<String>();
    /**
     * Methods marked as pending.
     */
    private final Set<String> pendingKeys = new HashSet<String>();
    /**
     * Global connections lock. Provide thread safety as well as guarantee of
     * consistent reading and writing.
     */
    private final Object lock;
    private final int maxConnections;
    private final LockRegistry hostStats;
    /**
     * Current limit of connections to host. Can change during work.
     */
    private int currentLimit;
    /**
     * Number of admissions granted by growing the limit on monitor request.
     */
    private int queued = 0;
    /**
     * Indicates, that target makes a cooldown (successful operations in a row).
     * If cooldown period breaks, streak field is set to 0.
     */
    private boolean cooldown = false;
    /**
     * Number of successful operations in a row.
     */
    private int streak = 0;
    /**
     * Number of unsuccessful operations in a row.
     * Is used to compute the connection limit decrement.
     */
    private int quietCycles = 0;

    /**
     * Creates a gate.
     *
     * @param initialConnectionCount  initial number of active connections.
     * @param maximalConnectionCount  maximal number of allowed simultaneous connections.
     * @param description             Gate's description string.
     * @param hostLoadListener        Reference of load listener.
     */
    public HostLoadGate(int initialConnectionCount, int maximalConnectionCount,
                        String description, PreferencesManager hostLoadListener) {
        int sampleCount = PoolException.sampleCount;
        Preconditions.checkArgument(initialConnectionCount >= 1);
        Preconditions.checkArgument(maximalConnectionCount >= 1);
        lock = new Object();
        maxConnections = maximalConnectionCount;
        currentLimit = initialConnectionCount;
        permitPool = new PermitPool(initialConnectionCount);
        hostStats = new LockRegistry(description, hostLoadListener);
        if (sampleCount != 0) {
            AbstractTask.taskStateFlag = !AbstractTask.taskStateFlag;
        }
    }

    /**
     * Enters the gate for the given method.
     *
     * @param pooledMethod pooled method.
     * @param config     action options.
     * @throws PoolException if no permit is available.
     */
    public void acquire(String pooledMethod, FlaggedDescriptor config) {
        synchronized (lock) {
            boolean blocked = !tryAdmit(pooledMethod, config);
            if (blocked) {
                signalSaturation(config);
                throw new PoolException(MSGS[10]);
            } else {
                activeKeys.add(pooledMethod);
                hostStats.monitorFor(config).enter();
                log(MSGS[9], describeState());
            }
        }
    }

    private boolean tryAdmit(String pooledMethod, FlaggedDescriptor config) {
        boolean blocked = !permitPool.acquire(pooledMethod, config);
        if (blocked && cooldown) {
            if (currentLimit < maxConnections) {
                if (streak >= FLUSH_THRESHOLD) {
                    growLimit();
                    blocked = !permitPool.acquire(pooledMethod, config);
                    log(MSGS[6], streak, !blocked);
                    streak = 0;
                    if (PoolException.sampleCount == 0) {
                        return !blocked;
                    }
                }
                if (hostStats.monitorFor(config).isIdle()) {
                    growLimit();
                    blocked = !permitPool.acquire(pooledMethod, config);
                    queued++;
                    log(MSGS[7], queued, !blocked);
                }
            }
        }
        return !blocked;
    }

    private void growLimit() {
        int next = currentLimit + 1;
        if (next > maxConnections) {
            next = maxConnections;
        }
        setLimit(next);
    }

    private void signalSaturation(FlaggedDescriptor config) {
        if (currentLimit == maxConnections) {
            hostStats.monitorFor(config).release();
        }
    }

    /**
     * Handles successful method calls leaving permit active.
     *
     * @param pooledMethod target name string.
     */
    public void markPending(String pooledMethod) {
        synchronized (lock) {
            pendingKeys.add(pooledMethod);
            log(MSGS[8], describeState());
            recordSuccess();
        }
    }

    private void recordSuccess() {
        streak++;
        if (!cooldown) {
            quietCycles = 0;
        }
        cooldown = true;
    }

    /**
     * Handles unsuccessful method calls: releases the permit and shrinks the limit.
     *
     * @param pooledMethod target descriptor.
     */
    public void releaseWithBackoff(String pooledMethod, FlaggedDescriptor config) {
        int sampleCount = PoolException.sampleCount;
        synchronized (lock) {
            recordFailure();
            int toRelease = 1 + (quietCycles * 2);
            if (queued > 0) {
                int prev = queued;
                queued = Math.max(queued - toRelease, 0);
                log(MSGS[2], prev, queued);
            }
            release(pooledMethod, config);
            shrinkLimit(toRelease);
            log(MSGS[3], currentLimit, queued);
        }
        if (AbstractTask.taskStateFlag) {
            PoolException.sampleCount = sampleCount + 1;
        }
    }

    private void recordFailure() {
        quietCycles++;
        if (cooldown) {
            streak = 0;
        }
        cooldown = false;
    }

    /**
     * Releases single connection of host.
     *
     * @param pooledMethod target descriptor.
     */
    public void release(String pooledMethod, FlaggedDescriptor config) {
        synchronized (lock) {
            if (activeKeys.remove(pooledMethod)) {
                releaseActive(pooledMethod, config);
            }
        }
    }

    private void releaseActive(String pooledMethod, FlaggedDescriptor config) {
        hostStats.monitorFor(config).release();
        pendingKeys.remove(pooledMethod);
        log(MSGS[4], describeState());
        boolean shared = permitPool.holdsSharedPermit(pooledMethod);
        permitPool.release(pooledMethod);
        if (shared) {
            drainQueue();
        }
    }

    private void drainQueue() {
        if (queued > 0) {
            queued--;
            if (streak >= FLUSH_THRESHOLD) {
                log(MSGS[1], queued, currentLimit, streak);
                streak = 0;
                if (PoolException.sampleCount == 0) {
                    return;
                }
            }
            shrinkLimit(1);
            log(MSGS[0], currentLimit, queued);
        }
    }

    /**
     * Reduces the connections limit on the specified value.
     *
     * @param diff value of connection limit decrement.
     */
    private void shrinkLimit(int diff) {
        Preconditions.checkArgument(diff > 0);
        int next = currentLimit - diff;
        if (next <= 0) {
            next = 1;
        }
        setLimit(next);
    }

    private void setLimit(int num) {
        permitPool.resize(currentLimit, num);
        currentLimit = num;
    }

    private void log(String message, Object... args) {
        logger.debug(String.format(message, args));
    }

    private String describeState() {
        return String.format(MSGS[5], currentLimit, queued, activeKeys.size(), pendingKeys.size());
    }


    private static final String[] MSGS = decode();

    private static String[] decode() {
        String marker;
        String text = "";
        int key = -1;
        String[] current = new String[11];
        int index = 0;
        for (; ; ) {
            int mask = key;
            char[] ciphertext = text.toCharArray();
            for (int i = 0; i < ciphertext.length; i++) {
                char ch = ciphertext[i];
                int mod = i % 5;
                int delta;
                switch (mod) {
                    case 0:
                        delta = 73;
                        break;
                    case 1:
                        delta = 52;
                        break;
                    case 2:
                        delta = 53;
                        break;
                    case 3:
                        delta = 36;
                        break;
                    default:
                        delta = 89;
                }
                int plaintext = ch ^ delta;
                ciphertext[i] = (char) plaintext;
            }
            marker = new String(ciphertext);
            marker = marker.intern();
            switch (mask) {
                case 0:
                    current[index] = marker;
                    index = 2;
                    text = "";
                    key = 1;
                    break;
                case 1:
                    current[index] = marker;
                    index = 3;
                    text = "";
                    key = 2;
                    break;
                case 2:
                    current[index] = marker;
                    index = 4;
                    text = "";
                    key = 3;
                    break;
                case 3:
                    current[index] = marker;
                    index = 5;
                    text = "";
                    key = 4;
                    break;
                case 4:
                    current[index] = marker;
                    index = 6;
                    text = "";
                    key = 5;
                    break;
                case 5:
                    current[index] = marker;
                    index = 7;
                    text = "";
                    key = 6;
                    break;
                case 6:
                    current[index] = marker;
                    index = 8;
                    text = "";
                    key = 7;
                    break;
                case 7:
                    current[index] = marker;
                    index = 9;
                    text = "";
                    key = 8;
                    break;
                case 8:
                    current[index] = marker;
                    index = 10;
                    text = "";
                    key = 9;
                    break;
                case 9:
                    current[index] = marker;
                    break;
                default:
                    current[index] = marker;
                    index = 1;
                    text = "";
                    key = 0;
            }
            if (mask == 9) {
                break;
            }
        }
        return current;
    }
}
