/*
 * Holds per-entry state for tail listing: live task states keyed by entry header, an optional copy
 * of them taken during a start pass, and a cache of listed entries that expire five minutes after
 * being written. reset begins a cycle: it recreates the expired-key list, copies the cache into
 * the entry snapshot and drops the task snapshot. The cache's removal listener adds expired keys
 * to that list. close later logs each expired key and drops its task before marking the store
 * inactive. reset must run before close, getEntries or hasPendingWork, because those read fields
 * it initialises.
 */
package com.lannevan.core.kernel.tail.state;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.lannevan.core.api.model.FileAttributes;
import com.lannevan.core.api.model.TailLsResultEntry;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.tail.TailTaskState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class TailLsResultStateStore implements TailStateChecker {

    private static final Logger LOG = Logger.getLogger(TailLsResultStateStore.class);
    /**
     * Entries that are not put again within this many minutes expire from the cache.
     */
    private static final int EXPIRY_MINUTES = 5;

    private final Map<EntryHeader, TailTaskState> tasks = new HashMap<>();

    /**
     * Null except between the first snapshotTasks call of a pass and the next reset.
     */
    private Map<EntryHeader, TailTaskState> tasksSnapshot;

    private final Cache<EntryHeader, TailLsResultEntry> entryCache = CacheBuilder.newBuilder()
            .expireAfterWrite(EXPIRY_MINUTES, TimeUnit.MINUTES).removalListener(new TailLsEntryRemovalListener())
            .build();

    private Map<EntryHeader, TailLsResultEntry> entrySnapshot;

    /**
     * Filled by the removal listener during cache cleanup and recreated empty on each reset.
     */
    private List<EntryHeader> expiredKeys;

    private boolean active = true;

    /**
     * Read by the listing operations; while it is zero each entry is handled once.
     */
    static int controlCounter;

    /**
     * Cancels every tracked task but leaves all of them in the map.
     */
    void cancelTasks() {
        tasks.values().forEach(TailTaskState::cancel);
    }

    void reset() {
        // The list is recreated before refreshEntrySnapshot runs cleanUp, so expirations found by
        // that cleanup land in the new list.
        initExpiredKeys();
        refreshEntrySnapshot();
        clearSnapshot();
    }

    void close() {
        // cleanUp may add more expired keys to the list before the list is walked.
        processExpired();
        active = false;
    }

    @Override
    public boolean isIdle() {
        return active;
    }

    TailTaskState getTask(EntryHeader tailTask) {
        return tasks.get(tailTask);
    }

    void putTask(EntryHeader tailTask, TailTaskState taskState) {
        tasks.put(tailTask, taskState);
    }

    TailTaskState removeTask(EntryHeader tailTask) {
        return tasks.remove(tailTask);
    }

    void assertAbsent(EntryHeader tailTask) {
        Assert.isTrue(!tasks.containsKey(tailTask));
    }

    void snapshotTasks() {
        // Only the first call in a pass copies the map, so later removals and spawns in the same
        // pass leave the snapshot unchanged.
        if (tasksSnapshot == null) {
            tasksSnapshot = new HashMap<>(tasks);
        }
    }

    Collection<TailLsResultEntry> getEntries() {
        // Returns the values of the snapshot taken at the last reset, not of the live cache.
        return entrySnapshot.values();
    }

    TailTaskState getSnapshotTask(EntryHeader tailTask) {
        return tasksSnapshot.get(tailTask);
    }

    private void clearSnapshot() {
        tasksSnapshot = null;
    }

    void assertNoSnapshot() {
        Assert.isTrue(tasksSnapshot == null);
    }

    boolean isMissing(EntryHeader tailTask) {
        // getIfPresent does not load a value, so a key that is absent or already expired counts as
        // missing.
        return entryCache.getIfPresent(tailTask) == null;
    }

    void putEntry(EntryHeader tailTask, TailLsResultEntry entry) {
        entryCache.put(tailTask, entry);
    }

    private Map<EntryHeader, TailLsResultEntry> refreshEntrySnapshot() {
        // cleanUp first runs any pending expirations, which keeps expired entries out of the copy
        // and reports them to the listener.
        entryCache.cleanUp();
        entrySnapshot = new HashMap<>(entryCache.asMap());
        return entrySnapshot;
    }

    @Override
    public boolean hasPendingWork(EntryHeader tailTask) {
        final TailLsResultEntry entry = entrySnapshot.get(tailTask);
        // An entry counts only if it was in the last snapshot and its type is not NON_READABLE.
        return entry != null && entry.getType() != FileAttributes.NON_READABLE;
    }

    private void initExpiredKeys() {
        expiredKeys = new ArrayList<>();
    }

    private void processExpired() {
        entryCache.cleanUp();
        expiredKeys.forEach(this::handleExpired);
    }

    private void handleExpired(EntryHeader tailTask) {
        // For a key that expired and was not put again, the task state is dropped from the map if
        // present and a different line is logged if not; a key put again since expiry is only
        // logged.
        if (isMissing(tailTask)) {
            if (tasks.containsKey(tailTask)) {
                tasks.remove(tailTask);
                LOG.info(messages[1] + tailTask.getName());
                return;
            }
            LOG.info(messages[2] + tailTask.getName());
            return;
        }
        LOG.info(messages[0] + tailTask.getName());
    }

    private static final String[] messages = { decode(""), decode(""), decode("") };

    // XOR-decodes the stored message text.
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys, chosen by its index modulo 5, and the
        // result is interned.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private class TailLsEntryRemovalListener implements RemovalListener<EntryHeader, TailLsResultEntry> {
        @Override
        public void onRemoval(RemovalNotification<EntryHeader, TailLsResultEntry> notification) {
            // Only expiry removals are collected, and any other removal cause is ignored.
            if (notification.getCause() == RemovalCause.EXPIRED) {
                expiredKeys.add((notification.getKey()));
            }
        }
    }

}
