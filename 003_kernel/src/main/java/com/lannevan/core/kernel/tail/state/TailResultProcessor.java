/*
 * Routes each tail listing entry by its type. NEW goes to a start operation, RENAMED to
 * TailEntryHandler, and NOT_CHANGED or ENLARGED to a refresh operation; COMPRESSED and
 * NON_READABLE produce log lines. All three handlers share one TailLsResultStateStore and the
 * spawner passed in, and callers see that store as a read-only TailStateChecker. The first time a
 * reference reaches a handler, it adds one to a change count that takeChangeCount drains. When the
 * static counter read at entry is zero, each case then saves the entry with putEntry and returns.
 */
package com.lannevan.core.kernel.tail.state;

import com.lannevan.core.api.search.engine.TailConfig;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.TailLsResultEntry;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.kernel.tail.support.DebugLog;
import com.lannevan.core.kernel.tail.spawn.TailSpawnOrchestrator;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class TailResultProcessor implements TailResultListener {

    private static final Logger logger;
    /**
     * Three formats: 0 for non-readable, 1 as the prefix of the unsupported-type error, and 2 for
     * compressed.
     */
    private static final String[] MESSAGES;

    // Decodes the message table, then creates the logger.
    static {
        // Uses the same per-char XOR pass as TailEntryHandler with its own five keys, filling
        // slots 0, 1 and 2.
        String[] decoded = new String[3];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        int step = -1;
        decode: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int len = length;
            char[] buffer = chars;
            int phase = 1;
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char ch = work[index];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 80;
                                break;
                            case 1:
                                key = 65;
                                break;
                            case 2:
                                key = 17;
                                break;
                            case 3:
                                key = 58;
                                break;
                            default:
                                key = 126;
                                break;
                        }
                        work[index] = (char) (ch ^ key);
                        pos++;
                        if (len != 0) {
                            break;
                        }
                        work = buffer;
                        index = len;
                    }
                    phase = 1;
                    continue;
                }
                if (len <= pos) {
                    String value = new String(buffer).intern();
                    switch (currentStep) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[slot] = value;
                            MESSAGES = decoded;
                            // Both static finals are set only on the last step, after all three
                            // slots are filled.
                            logger = Logger.getLogger(TailResultProcessor.class);
                            break decode;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Each processor owns one store, which the three handlers below receive in the constructor.
     */
    private final TailLsResultStateStore store = new TailLsResultStateStore();
    /**
     * References already counted. Nothing in this class removes them, so reset() does not make a
     * reference count again.
     */
    private final Set<EntryHeader> seenStates = new HashSet<>();
    /**
     * Atomic, so takeChangeCount can read the value and zero it in a single step.
     */
    private final AtomicInteger changeCount = new AtomicInteger(0);

    private final FileSystemPath2 tailedFile;
    private final boolean warnOnCompressed;

    private final TailResultListener newHandler;
    private final TailResultListener renamedHandler;
    private final TailResultListener unchangedHandler;

    public TailResultProcessor(FileSystemPath2 tailedFile,
                               TailSpawnOrchestrator spawner,
                               TailConfig conf) {
        // When the counter is nonzero, building a processor flips the flag that
        // TailEntryHandler.onEntry reads.
        int guard = TailLsResultStateStore.controlCounter;
        this.tailedFile = tailedFile;
        this.warnOnCompressed = conf.isCompressedFileWarningOnTail();

        // New entries start from the configured start offset.
        newHandler = new TailLsStartOperation(store, spawner, conf.getTailStartOffset());
        renamedHandler = new TailEntryHandler(store, spawner);
        unchangedHandler = new TailLsRefreshOperation(tailedFile, store, spawner);
        if (guard != 0) {
            AbstractTask.taskStateFlag = !AbstractTask.taskStateFlag;
        }
    }

    public void reset() {
        store.reset();
    }

    public void stop() {
        store.close();
    }

    public TailStateChecker getStore() {
        return store;
    }

    public Collection<TailLsResultEntry> getEntries() {
        return store.getEntries();
    }

    public TailTaskState getState(EntryHeader taskReference) {
        return store.getTask(taskReference);
    }

    /**
     * With n new references since the last call, this returns n; a second call with no entries in
     * between returns 0.
     */
    public int takeChangeCount() {
        return changeCount.getAndSet(0);
    }

    /**
     * Cancels the store's tasks; changeCount and seenStates are left as they are.
     */
    public void clearChanges() {
        store.cancelTasks();
    }

    /**
     * Compressed or non-readable entries count only while the store reports their owner as
     * missing.
     */
    public boolean isChangeRelevant(TailLsResultEntry entry) {
        return entry.getType().isUnitChanged()
                || (entry.getType().isCompressedOrNonReadable() && store.isMissing(entry.getOwner()));
    }

    @Override
    public void onEntry(TailLsResultEntry entry, EntryHeader taskReference) {
        int guard = TailLsResultStateStore.controlCounter;
        // Breaking out of a label resumes right after that block. Each case thus enters at its own
        // section, and with a nonzero counter it falls on through every later section.
        unsupported: {
            notReadable: {
                compressed: {
                    unchanged: {
                        switch (entry.getType()) {
                            case NON_READABLE:
                                break notReadable;
                            case COMPRESSED:
                                break compressed;
                            case NOT_CHANGED:
                            case ENLARGED:
                                break unchanged;
                            case RENAMED:
                                // A plain break leaves only the switch, landing at the RENAMED
                                // handling below.
                                break;
                            case NEW:
                                trackState(taskReference);
                                newHandler.onEntry(entry, taskReference);
                                // With a nonzero counter, NEW runs the renamed, unchanged,
                                // compressed and non-readable sections as well, then reaches the
                                // AssertionError.
                                if (guard != 0) {
                                    break;
                                }
                                store.putEntry(taskReference, entry);
                                return;
                            default:
                                // Any other type skips every section and throws.
                                break unsupported;
                        }
                        trackState(taskReference);
                        renamedHandler.onEntry(entry, taskReference);
                        if (guard == 0) {
                            store.putEntry(taskReference, entry);
                            return;
                        }
                    }
                    trackState(taskReference);
                    unchangedHandler.onEntry(entry, taskReference);
                    if (guard == 0) {
                        store.putEntry(taskReference, entry);
                        return;
                    }
                }
                logCompressedWarning(taskReference);
                if (guard == 0) {
                    store.putEntry(taskReference, entry);
                    return;
                }
            }
            logNotReadable(taskReference);
            if (guard == 0) {
                store.putEntry(taskReference, entry);
                return;
            }
        }
        // Error text is the message prefix followed by the type's name.
        throw new AssertionError(MESSAGES[1] + entry.getType());
    }

    private void trackState(EntryHeader taskReference) {
        // Spring's Assert throws IllegalArgumentException for a disabled or archive reference
        // before anything is counted.
        Assert.isTrue(taskReference.isEnabled());
        Assert.isTrue(!taskReference.isArchive());
        // A repeated reference leaves changeCount unchanged.
        if (!seenStates.contains(taskReference)) {
            seenStates.add(taskReference);
            changeCount.incrementAndGet();
        }
    }

    private void logCompressedWarning(EntryHeader taskReference) {
        // Logs only when the store reports the reference missing and the config enables the
        // warning.
        if (store.isMissing(taskReference) && warnOnCompressed) {
            String message = MESSAGES[2];
            // log4j gets the formatted text, while DebugLog gets the raw format and its arguments.
            logger.info(String.format(message, tailedFile.getPath(), taskReference.getIdentity()));
            DebugLog.log(message, tailedFile.getPath(), taskReference.getIdentity());
        }
    }

    private void logNotReadable(EntryHeader taskReference) {
        // Unlike the compressed case, no config switch guards this; a missing reference alone
        // triggers the log.
        if (store.isMissing(taskReference)) {
            String message = MESSAGES[0];
            logger.info(String.format(message, tailedFile.getPath(), taskReference.getIdentity()));
            DebugLog.log(message, tailedFile.getPath(), taskReference.getIdentity());
        }
    }
}
