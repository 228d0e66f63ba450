package com.lannevan.core.kernel.p.b;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.kernel.qualifiers.StorageMode;
import com.lannevan.core.kernel.qualifiers.TaskStoreBean;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * In-memory concurrency-safe implementation of {@link TaskStore}.
 *
 * <p>Maintains two data structures: a {@link ConcurrentMap} of active entries
 * keyed by {@link ManagedTask#getKey()}, and a time-limited Guava cache of entries whose
 * last reference was released.  Each key may have multiple concurrent
 * holders; resources are only released when the last holder deregisters.
 */
@Component
@TaskStoreBean(mode = StorageMode.PLAIN)
public class TaskStoreImpl implements TaskStore {

    private static final int EXPIRE_MINUTES = 3;

    private static final String missingTaskMessage = decode("");

    /** Released entries, kept for {@value EXPIRE_MINUTES} minutes after they are written. */
    private final Cache<String, TaskEntry> completedCache;

    /** Live active tasks; key → entry. */
    private final ConcurrentMap<String, TaskEntry> activeTasks;

    /* Reverses the XOR obfuscation applied to the string constants. */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /** Creates the active map and a completion cache with concurrency level 4. */
    public TaskStoreImpl() {
        int generation = TaskEntry.generation;
        activeTasks = new ConcurrentHashMap<>();
        completedCache = CacheBuilder.newBuilder()
                .concurrencyLevel(4)
                .expireAfterWrite(EXPIRE_MINUTES, TimeUnit.MINUTES)
                .build();

        if (AbstractTask.taskStateFlag) {
            generation++;
            TaskEntry.generation = generation;
        }
    }

    /**
     * Registers the task, creating a new {@link TaskEntry} if needed, and
     * increments the reference count for that entry.
     *
     * @param t task to save; not null
     */
    @Override
    public void save(final ManagedTask t) {
        getOrCreate(t).acquire(t);
    }

    /* Finds or atomically creates the entry for this task's key. */
    private TaskEntry getOrCreate(final ManagedTask t) {
        TaskEntry entry = findActive(t);
        if (entry == null) {
            synchronized (t.getConfig()) {
                entry = findActive(t);
                if (entry == null) {
                    entry = new TaskEntry();
                    activeTasks.put(t.getKey(), entry);
                }
            }
        }
        return entry;
    }

    /**
     * Releases the reference for the given task.  Delegates to {@link #releaseAndArchive}.
     *
     * @param t task to release; not null
     * @return {@code true} when this was the last reference
     */
    @Override
    public boolean release(final ManagedTask t) {
        return releaseAndArchive(t);
    }

    /**
     * Releases the reference for the given task.
     * Delegates to {@link #releaseAndArchive}.
     *
     * @param t task to finish; not null
     * @return {@code true} when this was the last reference
     */
    @Override
    public boolean finish(final ManagedTask t) {
        return releaseAndArchive(t);
    }

    /**
     * Releases the reference for the given task.  Delegates to {@link #releaseAndArchive}.
     *
     * @param t task to complete; not null
     * @return {@code true} when this was the last reference
     */
    @Override
    public boolean complete(final ManagedTask t) {
        return releaseAndArchive(t);
    }

    /** Common path: finds the entry, releases one reference, migrates to archive on the last one. */
    private boolean releaseAndArchive(final ManagedTask t) {
        final TaskEntry entry = findActive(t);
        Assert.notNull(entry, missingTaskMessage);

        final boolean last = entry.release(t);
        if (last) {
            completedCache.put(t.getKey(), entry);
            activeTasks.remove(t.getKey());
        }
        return last;
    }

    /* Looks up an entry by the task's key. */
    private TaskEntry findActive(final ManagedTask t) {
        return findByKey(t.getKey());
    }

    /** Looks up an entry by key, checking the active map first, then the completion cache. */
    TaskEntry findByKey(final String key) {
        TaskEntry entry = activeTasks.get(key);
        if (entry == null) {
            entry = completedCache.getIfPresent(key);
        }
        return entry;
    }

    /**
     * Does nothing in this implementation.
     *
     * @param task task to discard; not null
     */
    @Override
    public void discard(final ManagedTask task) {
    }
}
