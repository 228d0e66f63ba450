/*
 * Listener applied to each listed entry when tailing starts. It takes the store's task snapshot
 * once per pass and cancels and removes any task already tracked. When the store reports idle,
 * mode 0 only records a state pinned at the entry's current size, for example 4096 to 4096, and
 * any other mode spawns from the latest offset. Otherwise it spawns from offset zero.
 */
package com.lannevan.core.kernel.tail.state;

import com.lannevan.core.api.model.TailLsResultEntry;
import com.lannevan.core.api.tail.TailOffsetRange;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.kernel.tail.spawn.TailSpawnOrchestrator;

class TailLsStartOperation extends AbstractTailLsOperation {

    private final int mode;

    TailLsStartOperation(TailLsResultStateStore store, TailSpawnOrchestrator orchestrator, int mode) {
        super(store, orchestrator);
        this.mode = mode;
    }

    @Override
    public void onEntry(TailLsResultEntry entry, EntryHeader tailTask) {
        store.snapshotTasks();
        // Removing the old state first keeps the absent-check in spawnTask from throwing.
        cancelTask(tailTask, store.getTask(tailTask));
        if (store.isIdle()) {
            if (mode == 0) {
                final TailOffsetRange initialRange = TailOffsetRange.of(entry.getSize(), entry.getSize());
                final TailTaskState taskState = TailTaskState.of(initialRange);
                store.putTask(tailTask, taskState);
            } else {
                spawnTask(tailTask, TailOffsetRange.latest());
            }
        } else {
            spawnTask(tailTask, TailOffsetRange.from(0));
        }
    }

}
