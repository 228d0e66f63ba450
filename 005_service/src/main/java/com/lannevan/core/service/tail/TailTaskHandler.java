/*
 * Adapts a filter and a tail configuration to TailTaskFactory. create fetches a data service's
 * TaskDetector model. execute and executeWithTail pass a node to that model's handleWithConfig,
 * together with the stored filter, the config and a SourceWarningMonitor wrapping the callback,
 * which getSink also returns. Construction also changes shared static flags: the no-filter
 * constructor inverts TailServiceImpl.spawnGuard when ServiceFlags.toggled is set. The filter
 * constructor inverts ServiceFlags.toggled when spawnGuard is set.
 */
package com.lannevan.core.service.tail;

import com.lannevan.core.api.detectors.TaskDetector;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.search.engine.TailConfig;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.util.ContextUtils;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.pipeline.TailTaskFactory;
import com.lannevan.core.service.ServiceFlags;
import com.lannevan.core.service.locator.SourceWarningMonitor;

/** Handler for tail data needing spawning. */
class TailTaskHandler implements TailTaskFactory {
    /**
     * Null when the no-filter constructor was used. Otherwise it holds the clone made from the
     * resolved filter, and that clone is what every detector call receives.
     */
    private final Filter spec;
    private final TailConfig target;
    private final EventLogger feedback;

    /* Anonymous (default) context for tail operations. */
    TailTaskHandler(TailConfig target,
            ValueLogger<ResultEntry> callback) {
        // The guard is read before any other step, so the inversion below is based on the value
        // seen on entry.
        boolean guard = TailServiceImpl.spawnGuard;
        this.spec = null;
        this.target = target;
        this.feedback = new SourceWarningMonitor(callback);
        if (ServiceFlags.toggled) {
            TailServiceImpl.spawnGuard = !guard;
        }
    }

    TailTaskHandler(Filter spec, TailConfig target, ValueLogger<ResultEntry> callback) {
        // Read on entry; only this captured value decides whether ServiceFlags.toggled gets
        // inverted.
        boolean guard = TailServiceImpl.spawnGuard;
        this.spec = ContextUtils.resolve(ContextUtils.require(spec)).clone();
        this.target = target;
        this.feedback = new SourceWarningMonitor(callback);
        if (guard) {
            ServiceFlags.toggled = !ServiceFlags.toggled;
        }
    }

    @Override
    public void execute(TaskDetector<EntryHeader, ResultEntry, FileSystemPath2> spawner, EntryHeader node, ValueLogger<ResultEntry> callback) {
        // Passes null where executeWithTail passes its TailTaskState.
        spawner.handleWithConfig(node, spec, target, callback, feedback, null);
    }

    public void executeWithTail(TaskDetector<EntryHeader, ResultEntry, FileSystemPath2> spawner, EntryHeader node, ValueLogger<ResultEntry> callback, TailTaskState state) {
        spawner.handleWithConfig(node, spec, target, callback, feedback, state);
    }

    @Override
    public TaskDetector<EntryHeader, ResultEntry, FileSystemPath2> create(DataService service) {
        return service.getModel(TaskDetector.class);
    }

    @Override
    public EventLogger getSink() {
        return feedback;
    }
}
