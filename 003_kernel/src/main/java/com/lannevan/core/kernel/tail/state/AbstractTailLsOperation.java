/*
 * Shared base for the listing operations: it holds the state store they share and a spawn
 * orchestrator, and it offers helpers to cancel or spawn the tail task tracked for an entry.
 * Spawning first asserts the store holds no state for the entry. It then asks the orchestrator to
 * start a task over the given offset range after an optional delay, records the returned state in
 * the store, and writes a debug line. Callers must therefore remove any existing state before
 * spawning again.
 */
package com.lannevan.core.kernel.tail.state;

import com.lannevan.core.api.tail.TailOffsetRange;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.kernel.tail.spawn.TailSpawnOrchestrator;
import com.lannevan.core.kernel.tail.support.DebugLog;

abstract class AbstractTailLsOperation implements TailResultListener {

    final TailLsResultStateStore store;

    private final TailSpawnOrchestrator orchestrator;

    AbstractTailLsOperation(TailLsResultStateStore store, TailSpawnOrchestrator orchestrator) {
        this.store = store;
        this.orchestrator = orchestrator;
    }

    /**
     * When taskState is null this does nothing; otherwise it removes the entry's state from the
     * store and cancels the removed object, so the argument serves only as a presence check.
     */
    void cancelTask(EntryHeader tailTask, TailTaskState taskState) {
        if (taskState != null) {
            store.removeTask(tailTask).cancel();
        }
    }

    /**
     * Spawns immediately, with a delay of zero.
     */
    void spawnTask(EntryHeader tailTask, TailOffsetRange range) {
        spawnTaskAfter(tailTask, range, 0);
    }

    void spawnTaskAfter(EntryHeader tailTask, TailOffsetRange range, long delayMillis) {
        // Throws if the entry is already tracked, so a live state is never overwritten silently.
        store.assertAbsent(tailTask);
        final TailTaskState taskState = orchestrator.spawn(tailTask, range, delayMillis);
        store.putTask(tailTask, taskState);
        DebugLog.log(logFormat, new RuntimeException(), tailTask.getName(), range.getStart(), taskState.getSummary());
    }

    private static final String logFormat = decode("");

    // XOR-decodes the stored message text.
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys, chosen by its index modulo 5, and the
        // result is interned.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
