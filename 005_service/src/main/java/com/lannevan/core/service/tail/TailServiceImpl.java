package com.lannevan.core.service.tail;

import com.lannevan.core.api.capability.EntryBrowser;
import com.lannevan.core.api.capability.NodeSpawner;
import com.lannevan.core.api.context.SearchContext;
import com.lannevan.core.api.index.NodeIndex;
import com.lannevan.core.api.model.FileNode;
import com.lannevan.core.api.model.NodeRepointer;
import com.lannevan.core.api.model.SourceFile;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.feedback.Callback;
import com.lannevan.core.api.service.SplitService;
import com.lannevan.core.api.service.TailService;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.service.options.TailOptions;
import com.lannevan.core.api.task.ScheduledTask;
import com.lannevan.core.kernel.autofind.AutofindContext;
import com.lannevan.core.kernel.handler.RetrievalHandler;
import com.lannevan.core.kernel.handler.SpawnHandler;
import com.lannevan.core.kernel.handler.spawn.tail.TailSpawnTask;
import com.lannevan.core.kernel.handler.spawn.tail.orchestration.TailSpawnOrchestrator;
import com.lannevan.core.kernel.monitor.state.MonitoringStateFactory;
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
    @Autowired
    private SplitService splitService;

    /** Toggled by the task handlers; while it is unset, scheduling
     * stops after the first matching task.
     */
    public static boolean spawnGuard = false;

    @Override
    public void startTail(List<SourceFile> entries, TailOptions sink, Callback<ResultEntry> callback) {
        runTail(entries, sink, callback, Optional.empty(),
                new TailTaskHandler(sink, callback));
    }

    @Override
    public void startTailWithContext(List<SourceFile> entries, SearchContext context, TailOptions sink, Callback<ResultEntry> callback) {
        runTail(entries, sink, callback, Optional.of(context),
                new TailTaskHandler(context, sink, callback));
    }

    private void runTail(List<SourceFile> entries, TailOptions sink, Callback<ResultEntry> callback, Optional<SearchContext> contextHint, SpawnHandler handler) {
        if (sink.isDynamicTail()) {
            scheduleEntries(handler, entries, callback, sink);
            if (!spawnGuard) {
                return;
            }
        }

        retrieveData((RetrievalHandler) handler, entries, callback, MonitoringStateFactory.TAIL, contextHint);
    }

    private void scheduleEntries(SpawnHandler handler, List<SourceFile> entries, Callback<ResultEntry> callback, TailOptions sink) {
        scheduleEachPath(callback, MonitoringStateFactory.TAIL, entries, (e) -> processEntry(handler, e, callback, sink));
    }

    /* Wildcard entries are expanded by a spawn task; other entries
     * are polled directly. */
    private void processEntry(SpawnHandler handler, SourceFile entry, Callback<ResultEntry> callback, TailOptions sink) {
        DataService service = locator.getService(entry.getDataSource().getClass());

        if (entry.containsWildcard()) {
            methodTaskScheduler.schedule(createSpawnTask(handler, entry, callback, sink, service));
            if (!spawnGuard) {
                return;
            }
        }
            
        methodTaskScheduler.schedule(createEntryTask(handler, entry, callback, sink, service));
    }

    private TailFeedbackTask createEntryTask(SpawnHandler handler, final SourceFile entry, final Callback<ResultEntry> callback, TailOptions sink, final DataService service) {
        return new TailFeedbackTask(callback, entry, () -> {
            NodeIndex<SourceFile, FileNode> nodes = fetchEntry(service, entry, callback);

            if (callback.getStatus().isActive()) {
                /* Repoint the nodes according to the browsed entry. */
                new NodeRepointer().withNodes(nodes.allNodes()).forEntry(entry).apply();

                /* Look for new entries. */
                if (entry.isDirectory()) {
                    methodTaskScheduler.schedule(createSpawnTask(handler, entry, callback, sink, service));
                    if (!spawnGuard) {
                        return;
                    }
                }

                /* The entry itself is expected to resolve to exactly one node. */
                List<FileNode> nested = nodes.nodesFor(entry);
                Assert.isTrue(nested.size() == 1);
                handler.dispatch((NodeSpawner) handler.resolveSpawner(service), nested.get(0) , callback);
            }
        });
    }

    private NodeIndex<SourceFile, FileNode> fetchEntry(DataService service, SourceFile event, Callback<ResultEntry> callback) {
        return ((EntryBrowser) service.getCapability(EntryBrowser.class)).browse(event, callback.getStatus());
    }

    private ScheduledTask createSpawnTask(SpawnHandler handler, SourceFile entry, Callback<ResultEntry> callback, TailOptions sink, DataService service) {
        AutofindContext context = new AutofindContext(splitService, detectService);
        TailSpawnOrchestrator orchestrator = new TailSpawnOrchestrator(entry, service, handler, methodTaskScheduler, context, callback);
        return new TailSpawnTask(entry, service, orchestrator, callback, sink, handler.getFeedback());
    }
}
