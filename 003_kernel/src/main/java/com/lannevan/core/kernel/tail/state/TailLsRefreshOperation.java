/*
 * Listener applied to each listed entry during a refresh pass, which requires that no task
 * snapshot exists. For an entry whose tail task is tracked, it first logs and clears any stale
 * mark. It replaces the task only when the task state accepts the new size and the tracked start
 * offset lies below that size. A continuous range is respawned with the same start and boundary,
 * and a restartable one is respawned open-ended from the same start. The replacement waits for the
 * old task's callback period before it starts.
 */
package com.lannevan.core.kernel.tail.state;

import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.TailLsResultEntry;
import com.lannevan.core.api.tail.TailOffsetRange;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.kernel.tail.spawn.TailSpawnOrchestrator;
import com.lannevan.core.kernel.tail.support.DebugLog;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

class TailLsRefreshOperation extends AbstractTailLsOperation {

    private static final Logger LOG = Logger.getLogger(TailLsRefreshOperation.class);

    private final FileSystemPath2 dataSource;

    TailLsRefreshOperation(FileSystemPath2 dataSource, TailLsResultStateStore store,
            TailSpawnOrchestrator orchestrator) {
        super(store, orchestrator);
        this.dataSource = dataSource;
    }

    @Override
    public void onEntry(TailLsResultEntry entry, EntryHeader tailTask) {
        // Refresh must not run while a start pass's task snapshot is still held; the assert throws
        // otherwise.
        store.assertNoSnapshot();
        final TailTaskState taskState = store.getTask(tailTask);
        // Every listed entry must already have a task, and a missing one throws here.
        Assert.notNull(taskState);
        // Runs before the acceptance check, so a stale mark is cleared even when the new size is
        // not accepted.
        handleFailure(entry, taskState);
        if (!taskState.accepts(entry.getSize())) {
            return;
        }
        // Example: a tracked start of 100 with an entry size of 250 means data now lies past the
        // start, so the task is replaced; with a size of 100 or less nothing happens.
        if (taskState.getRange().getStart() < entry.getSize()) {
            final TailOffsetRange currentRange = taskState.getRange();
            DebugLog.log(messages[1], tailTask.getName(), currentRange.getStart());
            // isContinuous yields a Boolean that may be null, and null is treated like false.
            if (currentRange.isContinuous() != null && currentRange.isContinuous()) {
                // The old state is removed before spawnTaskAfter, whose absent-check would
                // otherwise throw; the old callback period becomes the delay of the new task.
                long callbackPeriodMills = store.removeTask(tailTask).getCallbackPeriodMillis();
                spawnTaskAfter(tailTask, TailOffsetRange.of(currentRange.getStart(), currentRange.getBoundary()),
                        callbackPeriodMills);
            } else if (taskState.isRestartable()) {
                long callbackPeriodMills = store.removeTask(tailTask).getCallbackPeriodMillis();
                // No boundary is kept here; if the range is neither continuous nor restartable,
                // the existing task is left as it is.
                spawnTaskAfter(tailTask, TailOffsetRange.from(currentRange.getStart()), callbackPeriodMills);
            }
        }
    }

    /**
     * Logs the source path and the owner name, then clears the mark, so one marking is reported
     * only once.
     */
    private void handleFailure(TailLsResultEntry entry, TailTaskState taskState) {
        if (taskState.isStale()) {
            LOG.info(String.format(messages[0], dataSource.getPath(), entry.getOwner().getName()));
            taskState.clearStale();
        }
    }

    private static final String[] messages = { decode(""), decode("") };

    // XOR-decodes the stored message text.
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys, chosen by its index modulo 5, and the
        // result is interned.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
