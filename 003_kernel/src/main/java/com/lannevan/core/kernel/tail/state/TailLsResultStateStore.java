package com.lannevan.core.kernel.tail.state;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.lannevan.core.api.tail.EntryState;
import com.lannevan.core.api.tail.TailLsResultEntry;
import com.lannevan.core.api.tail.TailTask;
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
    private static final int EXPIRY_MINUTES = 5;

    private final Map<TailTask, TailTaskState> tasks = new HashMap<>();

    private Map<TailTask, TailTaskState> tasksSnapshot;

    private final Cache<TailTask, TailLsResultEntry> entryCache = CacheBuilder.newBuilder()
            .expireAfterWrite(EXPIRY_MINUTES, TimeUnit.MINUTES).removalListener(new TailLsEntryRemovalListener())
            .build();

    private Map<TailTask, TailLsResultEntry> entrySnapshot;

    private List<TailTask> expiredKeys;

    private boolean active = true;

    void cancelTasks() {
        tasks.values().forEach(TailTaskState::cancel);
    }

    void reset() {
        initExpiredKeys();
        refreshEntrySnapshot();
        clearSnapshot();
    }

    void close() {
        processExpired();
        active = false;
    }

    @Override
    public boolean isIdle() {
        return active;
    }

    TailTaskState getTask(TailTask tailTask) {
        return tasks.get(tailTask);
    }

    void putTask(TailTask tailTask, TailTaskState taskState) {
        tasks.put(tailTask, taskState);
    }

    TailTaskState removeTask(TailTask tailTask) {
        return tasks.remove(tailTask);
    }

    void assertAbsent(TailTask tailTask) {
        Assert.isTrue(!tasks.containsKey(tailTask));
    }

    void snapshotTasks() {
        if (tasksSnapshot == null) {
            tasksSnapshot = new HashMap<>(tasks);
        }
    }

    Collection<TailLsResultEntry> getEntries() {
        return entrySnapshot.values();
    }

    TailTaskState getSnapshotTask(TailTask tailTask) {
        return tasksSnapshot.get(tailTask);
    }

    private void clearSnapshot() {
        tasksSnapshot = null;
    }

    void assertNoSnapshot() {
        Assert.isTrue(tasksSnapshot == null);
    }

    boolean isMissing(TailTask tailTask) {
        return entryCache.getIfPresent(tailTask) == null;
    }

    void putEntry(TailTask tailTask, TailLsResultEntry entry) {
        entryCache.put(tailTask, entry);
    }

    private Map<TailTask, TailLsResultEntry> refreshEntrySnapshot() {
        entryCache.cleanUp();
        entrySnapshot = new HashMap<>(entryCache.asMap());
        return entrySnapshot;
    }

    @Override
    public boolean hasPendingWork(TailTask tailTask) {
        final TailLsResultEntry entry = entrySnapshot.get(tailTask);
        return entry != null && entry.getState() != EntryState.NON_READABLE;
    }

    private void initExpiredKeys() {
        expiredKeys = new ArrayList<>();
    }

    private void processExpired() {
        entryCache.cleanUp();
        expiredKeys.forEach(this::handleExpired);
    }

    private void handleExpired(TailTask tailTask) {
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

    private class TailLsEntryRemovalListener implements RemovalListener<TailTask, TailLsResultEntry> {
        @Override
        public void onRemoval(RemovalNotification<TailTask, TailLsResultEntry> notification) {
            if (notification.getCause() == RemovalCause.EXPIRED) {
                expiredKeys.add((notification.getKey()));
            }
        }
    }

}
