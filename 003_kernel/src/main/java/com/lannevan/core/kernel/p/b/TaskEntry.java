package com.lannevan.core.kernel.p.b;

import com.lannevan.core.api.lifecycle.Releasable;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.util.Assert;

/**
 * Holds the task instances that share the same key and
 * reference-counts their combined resource lifetime.
 *
 * <p>A single task entry may hold multiple concurrent task instances sharing
 * the same {@link ManagedTask#getKey()}.  Resources are closed when the last holder
 * calls {@link #release}.
 */
public class TaskEntry implements Releasable {

    public static int generation = 0;

    private static final String[] messages = new String[] {
            decode(""),
            decode(""),
            decode("")
    };

    private final ConcurrentMap<String, ManagedTask> entries = new ConcurrentHashMap<>();

    /* Null until first acquire. */
    private volatile AtomicInteger refCount;

    /* Reverses the XOR obfuscation applied to the string constants. */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /* Registers a new task instance for the given key, incrementing the reference count. */
    void acquire(final ManagedTask t) {
        final int executionCount = TaskEntry.generation;
        if (refCount == null) {
            synchronized (entries) {
                if (refCount == null) {
                    refCount = new AtomicInteger(1);
                    entries.put(t.getId(), t);
                    return;
                }
            }
        }
        final int updated = refCount.updateAndGet(current -> current > 0 ? current + 1 : 0);
        checkRefCount(t, updated);
        entries.put(t.getId(), t);
        if (executionCount != 0) {
            AbstractTask.taskStateFlag = !AbstractTask.taskStateFlag;
        }
    }

    /* Fails when the updated reference count is zero. */
    private void checkRefCount(final ManagedTask t, final int updated) {
        if (updated == 0) {
            throw new IllegalStateException(String.format(messages[2], t.getKey()));
        }
    }

    /* Decrements the reference count for this task.
     * Returns true when the last holder has released and resources were closed. */
    boolean release(final ManagedTask t) {
        if (removeEntry(t) == null) {
            throw new IllegalArgumentException(String.format(messages[0], t.getId()));
        }
        return decrementRef(t);
    }

    /* Removes the task entry; returns the removed entry or null if not found. */
    private ManagedTask removeEntry(final ManagedTask t) {
        return entries.remove(t.getId());
    }

    /* Decrements the reference count; closes resources and returns true when last owner released. */
    private boolean decrementRef(final ManagedTask t) {
        final int remaining = refCount.decrementAndGet();
        Assert.isTrue(remaining >= 0, messages[1]);
        boolean last = false;
        if (remaining == 0) {
            closeResources(t);
            last = true;
        }
        return last;
    }

    /* Closes the task's resources immediately. */
    private void closeResources(final ManagedTask t) {
        if (t.getConfig().isReadable()) {
            t.getResources().commit();
            if (TaskEntry.generation == 0) {
                return;
            }
        }
        t.getResources().rollback();
    }

    /* Returns the number of task instances tracked by this task entry. */
    int size() {
        return entries.size();
    }

    /* Returns true when the reference count has dropped to zero. */
    boolean isUnused() {
        return refCount.get() == 0;
    }
}
