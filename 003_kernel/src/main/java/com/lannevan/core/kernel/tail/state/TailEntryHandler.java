/*
 * Handles a listing entry for a tailed unit. It first cancels the reference's current task, then
 * either merges the entry into an old state or starts fresh from the entry's own range. The old
 * state is looked up in a task snapshot taken at the start of onEntry, keyed by the entry's group.
 * Ranges run from getModTime() to getSize(). A grown range spawns a task through the inherited
 * spawnTask; the other paths write a TailTaskState into the shared store. The static counter in
 * TailLsResultStateStore decides whether each branch stops early or goes on to the next step.
 */
package com.lannevan.core.kernel.tail.state;

import com.lannevan.core.api.model.TailLsResultEntry;
import com.lannevan.core.api.tail.TailOffsetRange;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.kernel.tail.support.DebugLog;
import com.lannevan.core.kernel.tail.spawn.TailSpawnOrchestrator;
import com.lannevan.core.kernel.task.AbstractTask;

import org.springframework.util.Assert;

/**
 * TailResultProcessor uses this as its handler for RENAMED entries, giving it the same store and
 * spawner as its other handlers.
 */
class TailEntryHandler extends AbstractTailLsOperation {

    /**
     * Five log formats: 0 for extending, 1 for a grown-range spawn, 2 for a stored state, and 3
     * and 4 for the rebase paths.
     */
    private static final String[] MESSAGES;

    // Decodes the message table.
    static {
        // Each pass turns one encoded string into chars and XORs each char with a key picked by
        // its position mod 5; position 7, for example, uses key 24. The result is interned and put
        // in the next slot, from 0 up to 4.
        String[] decoded = new String[5];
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
                                key = 107;
                                break;
                            case 1:
                                key = 23;
                                break;
                            case 2:
                                key = 24;
                                break;
                            case 3:
                                key = 121;
                                break;
                            default:
                                key = 17;
                                break;
                        }
                        work[index] = (char) (ch ^ key);
                        pos++;
                        // Only one char is handled per pass; control then returns to the length
                        // check, which ends the string once pos reaches len.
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
                            target = decoded;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[slot] = value;
                            target = decoded;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            target[slot] = value;
                            // The table is published only after slot 4 is filled.
                            MESSAGES = decoded;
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

    TailEntryHandler(TailLsResultStateStore store, TailSpawnOrchestrator spawner) {
        super(store, spawner);
    }

    @Override
    public void onEntry(TailLsResultEntry entry, EntryHeader taskReference) {
        // This is the counter value at entry. When it is nonzero, a merged entry also goes through
        // appendEntry after mergeState.
        int guard = TailLsResultStateStore.controlCounter;
        store.snapshotTasks();

        TailTaskState currentState = store.getTask(taskReference);
        // Spring's Assert throws IllegalArgumentException if the store is idle.
        Assert.isTrue(!store.isIdle());
        cancelTask(taskReference, currentState);

        // The range runs from getModTime() up to getSize(), so the end may not be below the start:
        // 500 and 800 pass, but 800 and 500 throw.
        Assert.isTrue(entry.getSize() >= entry.getModTime());

        // The lookup uses the entry's group, not taskReference, and reads the snapshot taken
        // above.
        TailTaskState oldState = store.getSnapshotTask(entry.getGroup());
        if (oldState != null) {
            mergeState(entry, taskReference, oldState);
            if (guard != 0) {
                appendEntry(entry, taskReference);
            }
        } else {
            appendEntry(entry, taskReference);
        }
        // When the flag is set, the counter becomes the entry value plus one, which changes the
        // branches later calls take.
        if (AbstractTask.taskStateFlag) {
            guard++;
            TailLsResultStateStore.controlCounter = guard;
        }
    }

    /**
     * rebase a running old state, otherwise append the entry's range to the old state
     */
    private void mergeState(TailLsResultEntry entry, EntryHeader taskReference, TailTaskState oldState) {
        // With the counter at zero, rebasing a running state is the whole merge; otherwise the
        // code also extends below.
        if (oldState.isRunning()) {
            rebaseState(entry, taskReference, oldState);
            if (TailLsResultStateStore.controlCounter == 0) {
                return;
            }
        }
        DebugLog.log(MESSAGES[0], taskReference.getIdentity(), oldState.getPosition());
        // Entry modTime 500 and size 800 give the range 500..800, which extend joins with the old
        // state.
        TailOffsetRange append = TailOffsetRange.of(entry.getModTime(), entry.getSize());
        store.putTask(taskReference, TailTaskState.extend(append, oldState));
    }

    /**
     * either spawn a task for the old state's range or start a new state for the entry
     */
    private void rebaseState(TailLsResultEntry entry, EntryHeader taskReference, TailTaskState oldState) {
        // The old range is spawned again only if it starts before the entry's start. An old start
        // of 100 with an entry modTime of 250 spawns a task from 100 to the old end.
        if (oldState.getRange().getStart() < entry.getModTime()) {
            DebugLog.log(MESSAGES[4], taskReference.getIdentity(), oldState.getPosition());

            spawnTask(taskReference, TailOffsetRange.of(oldState.getRange().getStart(), oldState.getRange().getEnd()));
            // At a zero counter the spawn replaces the append; otherwise the entry's range is also
            // appended.
            if (TailLsResultStateStore.controlCounter == 0) {
                return;
            }
        }

        DebugLog.log(MESSAGES[3], taskReference.getIdentity(), oldState.getPosition());
        appendEntry(entry, taskReference);
    }

    private void appendEntry(TailLsResultEntry entry, EntryHeader taskReference) {
        TailOffsetRange appendRange = TailOffsetRange.of(entry.getModTime(), entry.getSize());
        // Given the assertion in onEntry, the other case is an empty range such as 500..500, which
        // is only stored.
        if (entry.getSize() > entry.getModTime()) { // size grows
            DebugLog.log(MESSAGES[1], taskReference.getIdentity());
            spawnTask(taskReference, appendRange);
            // At a zero counter a spawned range is not also stored as a state.
            if (TailLsResultStateStore.controlCounter == 0) {
                return;
            }
        }
        DebugLog.log(MESSAGES[2], taskReference.getIdentity());
        store.putTask(taskReference, TailTaskState.create(appendRange));
    }
}
