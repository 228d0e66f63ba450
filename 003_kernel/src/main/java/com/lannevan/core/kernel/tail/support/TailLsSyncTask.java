/*
 * Periodic worker that polls a data source's tail listing and tunes its own polling interval. Each
 * begin call resets the result processor and fetches a plan for the known entries that are
 * readable and uncompressed. It feeds every fetched entry to the processor, then checks known
 * entries the plan did not return as readable. For those, dead tasks are cancelled and live ones
 * are marked stale, while a key with no state is reported as an error. Changes or newly stale
 * tasks halve the interval, and quiet passes lengthen it, always within 50 to 500 ms.
 */
package com.lannevan.core.kernel.tail.support;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.TailLsResultEntry;
import com.lannevan.core.api.model.TailLsResult;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.search.engine.TailConfig;
import com.lannevan.core.api.scheduling.ManagedWorker;
import com.lannevan.core.api.scheduling.Expirable;
import com.lannevan.core.kernel.task.AbstractTask;
import com.lannevan.core.kernel.tail.spawn.TailSpawnOrchestrator;
import com.lannevan.core.kernel.tail.state.TailResultProcessor;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class TailLsSyncTask extends AbstractTask implements ManagedWorker, Expirable {

    private static final Logger LOG = Logger.getLogger(TailLsSyncTask.class);
    /**
     * Bounds applied after every adjustment; the starting interval of 100 ms lies between them.
     */
    private static final long MIN_INTERVAL_MS = 50;
    private static final long MAX_INTERVAL_MS = 500;

    private static final String[] messages = { decode(""), decode("") };

    private final FileSystemPath2 dataSource;
    private final ValueLogger<ResultEntry> resultStore;
    private final TailResultProcessor stateManager;
    private final TailLsFetcher planner;
    private final EventLogger dataSourceGuard;

    /**
     * Reported by getRemaining and changed only by adjustInterval.
     */
    private long intervalMs = 100;
    /**
     * Number of further quiet passes during which the interval stays fixed after the last change.
     */
    private int retriesLeft = 0;

    public TailLsSyncTask(FileSystemPath2 dataSource, DataService dataService, TailSpawnOrchestrator orchestrator,
            ValueLogger<ResultEntry> resultStore, TailConfig config, EventLogger dataSourceGuard) {
        super(resultStore);
        this.dataSource = dataSource;
        this.resultStore = resultStore;
        this.stateManager = new TailResultProcessor(dataSource, orchestrator, config);
        this.planner = new TailLsFetcher(dataSource, dataService, resultStore, resultStore.getContext(),
                stateManager.getStore());
        this.dataSourceGuard = dataSourceGuard;
    }

    @Override
    public synchronized void stop() {
        stateManager.clearChanges();
    }

    @Override
    public long getRemaining() {
        return intervalMs;
    }

    @Override
    public boolean isExpired() {
        return true;
    }

    public int getStateCount() {
        return stateManager.takeChangeCount();
    }

    @Override
    public synchronized void begin() {
        stateManager.reset();
        // Only entries whose type is uncompressed and readable are fetched and later checked as
        // pending.
        final List<TailLsResultEntry> readableEntries = stateManager.getEntries().stream()
                .filter(r -> r.getType().isNotCompressedAndReadable()).collect(Collectors.toList());
        final TailLsResult plan = planner.fetch(readableEntries);
        // Keys come from the same filtered list, so entries the filter skipped are never treated
        // as pending.
        applyPlan(collectKeys(readableEntries), plan);
        stateManager.stop();
    }

    private Set<EntryHeader> collectKeys(List<TailLsResultEntry> entries) {
        return entries.stream().map(TailLsResultEntry::getOwner).collect(Collectors.toSet());
    }

    private void applyPlan(Set<EntryHeader> pendingKeys, TailLsResult plan) {
        // A null plan skips the whole pass, including the interval adjustment, so the interval
        // keeps its value.
        if (plan == null) {
            return;
        }
        dataSourceGuard.setSource(dataSource.getDataSource());
        // Relevance is computed over all fetched entries before any of them is passed to onEntry.
        final boolean hasChanges = refreshEntries(plan.getEntries());
        plan.getEntries().forEach(r -> {
            stateManager.onEntry(r, r.getOwner());
        });
        // The keys that remain were readable before this pass but were not returned as readable
        // now.
        pendingKeys.removeAll(collectReadableKeys(plan.getEntries()));
        final boolean needsSync = processPendingKeys(pendingKeys);

        adjustInterval(hasChanges || needsSync);
    }

    private boolean refreshEntries(List<TailLsResultEntry> fetched) {
        // The reduce consumes the whole stream, so isChangeRelevant is called for every entry
        // rather than stopping at the first true.
        return fetched.stream().map(stateManager::isChangeRelevant).reduce(false, (a, b) -> a || b).booleanValue();
    }

    private Set<EntryHeader> collectReadableKeys(List<TailLsResultEntry> entries) {
        return entries.stream().filter(r -> r.getType().isNotCompressedAndReadable()).map(TailLsResultEntry::getOwner)
                .collect(Collectors.toSet());
    }

    private boolean processPendingKeys(Set<EntryHeader> pendingKeys) {
        boolean syncNeeded = false;
        for (EntryHeader key : pendingKeys) {
            final TailTaskState state = stateManager.getState(key);
            if (state != null) {
                // restartTask is called on the left of the OR, so short-circuiting never skips it.
                syncNeeded = restartTask(state, key) || syncNeeded;
                continue;
            }
            // A pending key without state is logged and reported to the result store, and the loop
            // goes on with the other keys.
            final Exception ex = new ApiException(messages[1] + key.getName());
            LOG.error(ex.getMessage(), ex);
            resultStore.error(ex);
        }
        return syncNeeded;
    }

    private boolean restartTask(TailTaskState state, EntryHeader key) {
        // A dead task is cancelled and does not count toward a sync.
        if (!state.isAlive()) {
            state.cancel();
            return false;
        }
        // A task already marked stale in an earlier pass is neither logged again nor counted.
        if (state.isStale()) {
            return false;
        }
        LOG.info(String.format(messages[0], dataSource.getPath(), key.getName()));
        state.markStale();
        return true;
    }

    private void adjustInterval(boolean syncNeeded) {
        if (syncNeeded) {
            // Example: 100 ms with a change becomes 50 ms and stays there for the next ten quiet
            // passes, after which each quiet pass adds 50 ms up to 500; halving 50 gives 25, which
            // the clamp raises back to 50.
            intervalMs = intervalMs / 2;
            retriesLeft = 10;
        } else if (retriesLeft > 0) {
            --retriesLeft;
        } else {
            intervalMs = intervalMs + 50;
        }
        intervalMs = Math.min(intervalMs, MAX_INTERVAL_MS);
        intervalMs = Math.max(intervalMs, MIN_INTERVAL_MS);
    }

    // XOR-decodes the stored message text.
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys, chosen by its index modulo 5, and the
        // result is interned.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
