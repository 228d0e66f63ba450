package com.lannevan.core.service.tail;

import com.lannevan.core.api.capability.NodeSpawner;
import com.lannevan.core.api.context.SearchContext;
import com.lannevan.core.api.model.FileNode;
import com.lannevan.core.api.model.SourceFile;
import com.lannevan.core.api.model.TailTaskState;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.feedback.Callback;
import com.lannevan.core.api.result.feedback.Feedback;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.service.options.TailOptions;
import com.lannevan.core.api.util.ContextUtils;
import com.lannevan.core.kernel.handler.SpawnHandler;
import com.lannevan.core.service.ServiceFlags;
import com.lannevan.core.service.locator.SourceWarningMonitor;

/** Handler for tail data needing spawning. */
class TailTaskHandler implements SpawnHandler {
    private final SearchContext spec;
    private final TailOptions target;
    private final Feedback feedback;

    /* Anonymous (default) context for tail operations. */
    TailTaskHandler(TailOptions target,
            Callback<ResultEntry> callback) {
        boolean guard = TailServiceImpl.spawnGuard;
        this.spec = null;
        this.target = target;
        this.feedback = new SourceWarningMonitor(callback);
        if (ServiceFlags.toggled) {
            TailServiceImpl.spawnGuard = !guard;
        }
    }

    TailTaskHandler(SearchContext spec, TailOptions target, Callback<ResultEntry> callback) {
        boolean guard = TailServiceImpl.spawnGuard;
        this.spec = ContextUtils.resolve(ContextUtils.require(spec)).clone();
        this.target = target;
        this.feedback = new SourceWarningMonitor(callback);
        if (guard) {
            ServiceFlags.toggled = !ServiceFlags.toggled;
        }
    }

    @Override
    public void dispatch(NodeSpawner<FileNode, ResultEntry, SourceFile> spawner, FileNode node, Callback<ResultEntry> callback) {
        spawner.spawn(node, spec, target, callback, feedback, null);
    }

    public void dispatchWithState(NodeSpawner<FileNode, ResultEntry, SourceFile> spawner, FileNode node, Callback<ResultEntry> callback, TailTaskState state) {
        spawner.spawn(node, spec, target, callback, feedback, state);
    }

    @Override
    public NodeSpawner<FileNode, ResultEntry, SourceFile> resolveSpawner(DataService service) {
        return (NodeSpawner) service.getCapability(NodeSpawner.class);
    }

    @Override
    public Feedback getFeedback() {
        return feedback;
    }
}
