/*
 * Turns tail requests for shell paths into tasks. The inherited AbstractTailTaskFactory calls
 * createTask for a single file, and this class answers with a ShellTailTask built from its shell
 * factory and script loader. It refuses createLsTask for every path.
 */
package com.lannevan.core.shell.d.d;

import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.TailLsResult;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.search.tail.AbstractTailTaskFactory;
import com.lannevan.core.shell.datasource.ShellPath;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellFactory;

/**
 * The tail over SSH, as local/tail/LocalTailTaskFactory is for the local disk: each file is tailed by a
 * {@link ShellTailTask}. Listing a tailed folder or wildcard over SSH is refused.
 */
public class ShellTailTaskFactory extends AbstractTailTaskFactory<ShellPath2, ResultEntry, ShellPath> {

    /**
     * Both collaborators go unchanged to every ShellTailTask created here, so all those tasks
     * share one shell factory and one script loader.
     */
    private final ShellFactory shellFactory;
    private final ShellScriptLoader scriptLoader;

    public ShellTailTaskFactory(ShellFactory shellFactory, ShellScriptLoader scriptLoader) {
        this.shellFactory = shellFactory;
        this.scriptLoader = scriptLoader;
    }

    @Override
    protected ManagedTask createTask(EntryBuilder context, int startOffset, ValueLogger<ResultEntry> callback,
            TailTaskState previousState) {
        // The start offset, callback and previous state pass straight through, so resuming from an
        // earlier state is left to ShellTailTask; scheduler is the superclass's field.
        return new ShellTailTask(scheduler, shellFactory, scriptLoader, context, startOffset, callback, previousState);
    }

    @Override
    protected ManagedTask createLsTask(ShellPath path, ValueLogger<TailLsResult> callback, TailLsResult result) {
        throw new UnsupportedOperationException("tailing a folder or wildcard over SSH: " + path.getPath());
    }
}
