/*
 * Grants each method name one permit from one of two semaphores. An exclusive request first tries
 * the single exclusive permit and falls back to the shared pool; other requests go straight to the
 * shared pool. holders remembers which semaphore each name took, so release and holdsSharedPermit
 * act on the right one, and a name must be released before it can acquire again. resize moves the
 * shared pool by the gap between the old and new limit. holders is a plain HashMap, so callers
 * must serialize access, as HostLoadGate does by calling in under its lock.
 */
package com.lannevan.core.kernel.pool;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.meta.FlaggedDescriptor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * Pool of semaphores: one is exclusive, the other is shared.
 * Provides unified access semantics to pool of permits.
 */
class PermitPool {
    /**
     * Logs under the HostLoadGate category, so pool messages show up with the gate's own.
     */
    private static final Logger logger = Logger.getLogger(HostLoadGate.class);

    /**
     * Number of permits of the exclusive semaphore.
     */
    private static final int MAX_PERMITS = 1;
    /**
     * A name absent from this map holds no permit.
     */
    private final Map<String, Semaphore> holders = new HashMap<String, Semaphore>();
    /**
     * Semaphore with a single exclusive permit.
     */
    private final Semaphore exclusivePermit;
    /**
     * Resizable semaphore with shared permits.
     */
    private final ResizableSemaphore sharedPermits;


    PermitPool(int maxPermits) {
        this.exclusivePermit = new Semaphore(MAX_PERMITS);
        this.sharedPermits = new ResizableSemaphore(maxPermits);
    }

    /**
     * Never blocks. Example: an exclusive config whose exclusive permit is taken, with one shared
     * permit free, takes the shared one and returns true.
     */
    boolean acquire(String method, FlaggedDescriptor config) {
        boolean exclusivelyAcquired = false;
        boolean sharedlyAcquired = false;
        if (config.isExclusive()) {
            exclusivelyAcquired = exclusivePermit.tryAcquire();
        }
        if (!exclusivelyAcquired) {
            sharedlyAcquired = sharedPermits.tryAcquire();
        }
        // Runs even when both tries fail; nothing is stored then, but a name that is already held
        // is still rejected.
        recordHolder(method, exclusivelyAcquired, sharedlyAcquired);
        return (exclusivelyAcquired || sharedlyAcquired);
    }

    private void recordHolder(String method, boolean exclusivelyAcquired, boolean sharedlyAcquired) {
        // Throws IllegalArgumentException for a name that already holds a permit, so one name
        // never holds two.
        Preconditions.checkArgument(!holders.containsKey(method));
        if (exclusivelyAcquired) {
            logger.debug(MSGS[0]);
            holders.put(method, exclusivePermit);
        }
        if (sharedlyAcquired) {
            logger.debug(MSGS[1]);
            holders.put(method, sharedPermits);
        }
    }

    /**
     * Example: resize(3, 5) releases 2 shared permits; resize(5, 2) reduces by 3, which can push
     * the available count below zero while permits are held, so tryAcquire fails until enough are
     * released.
     */
    void resize(int oldSize, int newSize) {
        logger.debug(String.format(MSGS[2], oldSize, newSize));
        if (oldSize < newSize) {
            sharedPermits.release(newSize - oldSize);
        } else if (oldSize > newSize) {
            sharedPermits.reducePermits(oldSize - newSize);
        }
    }

    void release(String method) {
        Preconditions.checkArgument(holders.containsKey(method));
        // remove returns the recorded semaphore, so the permit goes back to the pool it came from.
        holders.remove(method).release();
    }

    boolean holdsSharedPermit(String method) {
        Preconditions.checkArgument(holders.containsKey(method));
        // Compared by reference: true only for the shared pool, which HostLoadGate uses to decide
        // whether to drain its queue.
        return (holders.get(method) == sharedPermits);
    }

    /**
     * Log texts: indexes 0 and 1 for recordHolder, index 2 for resize with the old and new size.
     */
    private static final String[] MSGS = decode();

    private static String[] decode() {
        String[] result = new String[3];
        String text = "";
        int key = -1;
        String[] current = result;
        int position = 0;
        String value;
        int temper;
        do {
            temper = key;
            char next;
            char[] chars = text.toCharArray();
            for (key = 0; key < chars.length; key++) {
                next = chars[key];
                int mask;
                switch (key % 5) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[key] = (char) (next ^ mask);
            }
            value = new String(chars).intern();
            switch (temper) {
                case 0:
                    current[position++] = value;
                    current = result;
                    position = 2;
                    text = "";
                    key = 1;
                    break;
                case 1:
                    current[position] = value;
                    break;
                default:
                    current[position++] = value;
                    current = result;
                    position = 1;
                    text = "";
                    key = 0;
                    break;
            }
        } while (temper != 1);
        return result;
    }
}
