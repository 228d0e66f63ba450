/*
 * Serves tail requests for a list of paths, optionally with a filter, by building a
 * TailTaskHandler and passing it through runTail. In dynamic mode each path is scheduled
 * separately. A wildcard path gets a spawn task, a TailLsSyncTask driven by a
 * TailSpawnOrchestrator. Other paths get a TailFeedbackTask that lists the path, copies the path's
 * attributes onto the listed root, schedules a spawn task for directories and hands the single
 * resolved header to the handler. The static spawnGuard, which the handler constructors may flip,
 * decides whether scheduling goes on past a spawn task and whether dynamic mode also falls through
 * to retrieveData.
 */
package com.lannevan.core.service.tail;

import com.lannevan.core.api.detectors.ListDetector;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.filter.PathSelection;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.PathAttributeCopier;
import com.lannevan.core.api.p.SplitService;
import com.lannevan.core.api.p.TailService;
import com.lannevan.core.api.scheduling.ManagedWorker;
import com.lannevan.core.api.search.engine.TailConfig;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.autofind.SplitRunner;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateFactory;
import com.lannevan.core.kernel.pipeline.TailTaskFactory;
import com.lannevan.core.kernel.tail.spawn.TailSpawnOrchestrator;
import com.lannevan.core.kernel.tail.support.TailLsSyncTask;
import com.lannevan.core.service.AbstractDataRetrievingService;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
* Implementation of a 'tail' service.
*/
@Component
public class TailServiceImpl extends AbstractDataRetrievingService implements TailService {
    /**
     * Passed, together with detectService, into the SplitRunner built for each spawn task.
     */
    @Autowired
    private SplitService splitService;

    /** Toggled by the task handlers; while it is unset, scheduling
     * stops after the first matching task.
     */
    public static boolean spawnGuard = false;

    @Override
    public void tail(List<FileSystemPath2> entries, TailConfig tailConfig, ValueLogger<ResultEntry> callback) {
        // Without a filter, the handler's spec stays null and retrieveData gets an empty hint.
        runTail(entries, tailConfig, callback, Optional.empty(),
                new TailTaskHandler(tailConfig, callback));
    }

    @Override
    public void tailWithOptions(List<FileSystemPath2> entries, Filter context, TailConfig tailConfig, ValueLogger<ResultEntry> callback) {
        runTail(entries, tailConfig, callback, Optional.of(context),
                new TailTaskHandler(context, tailConfig, callback));
    }

    private void runTail(List<FileSystemPath2> entries, TailConfig tailConfig, ValueLogger<ResultEntry> callback, Optional<Filter> contextHint, TailTaskFactory handler) {
        // The handler argument is constructed before runTail runs, so any flip of spawnGuard made
        // by its constructor is already visible here. While the guard is unset, a dynamic tail
        // only schedules tasks and returns. Non-dynamic tails go straight to retrieveData.
        if (tailConfig.isDynamicTail()) {
            scheduleEntries(handler, entries, callback, tailConfig);
            if (!spawnGuard) {
                return;
            }
        }

        retrieveData(handler, entries, callback, MonitoringStateFactory.TAIL, contextHint);
    }

    private void scheduleEntries(TailTaskFactory handler, List<FileSystemPath2> entries, ValueLogger<ResultEntry> callback, TailConfig tailConfig) {
        scheduleEachPath(callback, MonitoringStateFactory.TAIL, entries, (e) -> processEntry(handler, e, callback, tailConfig));
    }

    /* Wildcard entries are expanded by a spawn task; other entries
     * are polled directly. */
    private void processEntry(TailTaskFactory handler, FileSystemPath2 entry, ValueLogger<ResultEntry> callback, TailConfig tailConfig) {
        // The data service is looked up by the runtime class of the entry's data source.
        DataService service = locator.dataServiceFor(entry.getDataSource().getClass());

        if (entry.containsWildcard()) {
            // While spawnGuard is unset, a wildcard entry gets only the spawn task. With the guard
            // set, the entry is also submitted as a direct entry task.
            methodTaskScheduler.submit(createSpawnTask(handler, entry, callback, tailConfig, service));
            if (!spawnGuard) {
                return;
            }
        }
            
        methodTaskScheduler.submit(createEntryTask(handler, entry, callback, tailConfig, service));
    }

    private TailFeedbackTask createEntryTask(TailTaskFactory handler, final FileSystemPath2 entry, final ValueLogger<ResultEntry> callback, TailConfig tailConfig, final DataService service) {
        return new TailFeedbackTask(callback, entry, () -> {
            // Listing happens each time the task runs. A LocatedException thrown from here on is
            // caught by TailFeedbackTask and turned into feedback instead of propagating.
            PathSelection<? extends FileSystemPath2, EntryHeader> nodes = fetchEntry(service, entry, callback);

            // When the callback's context is not readable, nothing is copied or handled. The run
            // still ends without an exception, so the task counts as no longer pending.
            if (callback.getContext().isReadable()) {
                /* Repoint the nodes according to the browsed entry. */
                new PathAttributeCopier().readSource(nodes.getRoot()).readTarget(entry).copyAttributes();

                /* Look for new entries. */
                if (entry.isDirectory()) {
                    methodTaskScheduler.submit(createSpawnTask(handler, entry, callback, tailConfig, service));
                    if (!spawnGuard) {
                        return;
                    }
                }

                /* The entry itself is expected to resolve to exactly one node. */
                List<EntryHeader> nested = nodes.collectResults(entry);
                // Zero or several results make Assert.isTrue throw IllegalArgumentException. This
                // is not a LocatedException, so it escapes the feedback handling.
                Assert.isTrue(nested.size() == 1);
                // A new detector is fetched from the service on every run.
                handler.execute(handler.create(service), nested.get(0) , callback);
            }
        });
    }

    private PathSelection<? extends FileSystemPath2, EntryHeader> fetchEntry(DataService service, FileSystemPath2 entry, ValueLogger<ResultEntry> callback) {
        // The query uses the service's ListDetector model with the callback's context.
        return service.getModel(ListDetector.class).query(entry, callback.getContext());
    }

    private ManagedWorker createSpawnTask(TailTaskFactory handler, FileSystemPath2 entry, ValueLogger<ResultEntry> callback, TailConfig tailConfig, DataService service) {
        // Each spawn task gets its own SplitRunner and orchestrator. The orchestrator shares
        // methodTaskScheduler with this service, and the task uses the handler's sink for
        // feedback.
        SplitRunner context = new SplitRunner(splitService, detectService);
        TailSpawnOrchestrator orchestrator = new TailSpawnOrchestrator(entry, service, handler, methodTaskScheduler, context, callback);
        return new TailLsSyncTask(entry, service, orchestrator, callback, tailConfig, handler.getSink());
    }
}
