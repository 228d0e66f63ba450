/*
 * Fetches file contents over a remote shell and turns the output into ResultEntry objects. Each
 * public method builds a command from ShellFetchCommandFactory and wraps it in a task made by
 * createFetchTask. The synchronous methods run that task through TaskRunner with a ResultCollector
 * and return the first collected entry, while the asynchronous methods hand it to the TaskManager
 * and deliver the entry through the caller's callback. Inside the task, a shell session runs the
 * command, the result is checked, the output bytes are parsed, and entry offsets are shifted or
 * cleared according to an optional start offset.
 */
package com.lannevan.core.shell.d.b;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.util.GroupingEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.detectors.EntryDetector;
import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.api.search.engine.TailSource;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.KernelConstants;
import com.lannevan.core.kernel.util.TaskRunner;
import com.lannevan.core.kernel.entry.EntryFactory;
import com.lannevan.core.kernel.entry.OffsetShift;
import com.lannevan.core.kernel.entry.ClearOffset;
import com.lannevan.core.kernel.loglevel.LogLevelIdentifierFactory;
import com.lannevan.core.kernel.task.BaseTask;
import com.lannevan.core.kernel.task.ResultCollector;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.exec.fetch.ShellFetchCommandFactory;
import com.lannevan.core.shell.exec.fetch.ShellFetchCommandFactory.ShellFetchCommand;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellExecSession;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.session.ShellProcessResult;

import lombok.SneakyThrows;

import java.util.Optional;

public class ShellFetchImpl implements EntryDetector<ShellPath2, ResultEntry> {

    private final ShellFactory launcher;

    private final TaskManager resultDispatcher;

    private final ShellFetchCommandFactory commandFactory;

    /**
     * When true, entries shifted by a known start offset also have their offsets cleared, and
     * ShellDataSource.instanceCount is incremented each time this happens.
     */
    public static boolean debugEnabled = false;

    private static final String sourceKey = "";

    public ShellFetchImpl(ShellFactory launcher,
                          TaskManager resultDispatcher, ShellScriptLoader loader) {
        this.launcher = launcher;
        this.resultDispatcher = resultDispatcher;
        this.commandFactory = new ShellFetchCommandFactory(loader);
    }

    @Override
    public ResultEntry loadOne(ShellPath2 dataUnit, long offset, EventLogger request) {
        // No start offset is passed, so the parsed entry keeps its offsets as parsed.
        ShellFetchCommand command = commandFactory.create(dataUnit, offset);
        return runFetch(dataUnit, command, request, Optional.empty());
    }

    @Override
    public ResultEntry refreshOne(ShellPath2 dataUnit, long length, EventLogger request) {
        ShellFetchCommand command = commandFactory.createLast(dataUnit, length);
        // The command reads the last length bytes, so the entry is shifted to where those bytes
        // begin in the data unit.
        return runFetch(dataUnit, command, request, startOffset(dataUnit, length));
    }

    @Override
    public ResultEntry loadRange(ShellPath2 dataUnit, ByteRange range, EventLogger request) {
        ShellFetchCommand command = commandFactory.createRange(dataUnit, range);
        return runFetch(dataUnit, command, request, Optional.of(range.getStart()));
    }

    @Override
    public void loadAsync(ShellPath2 dataUnit, long offset, ValueLogger<ResultEntry> callback) {
        ShellFetchCommand command = commandFactory.create(dataUnit, offset);
        // With no EventLogger and no level identifier, parsing gets only the data unit and the
        // output bytes.
        ManagedTask task = createFetchTask(dataUnit, command, callback, Optional.empty(),
                Optional.empty(), Optional.empty());
        resultDispatcher.submit(task);
    }

    @Override
    public void refreshAsync(ShellPath2 dataUnit, long length, ValueLogger<ResultEntry> callback) {
        ShellFetchCommand command = commandFactory.createLast(dataUnit, length);
        ManagedTask task = createFetchTask(dataUnit, command, callback, Optional.empty(),
                Optional.empty(), startOffset(dataUnit, length));
        resultDispatcher.submit(task);
    }

    @Override
    public void loadRangeAsync(ShellPath2 dataUnit, ByteRange range, ValueLogger<ResultEntry> callback) {
        ShellFetchCommand command = commandFactory.createRange(dataUnit, range);
        ManagedTask task = createFetchTask(dataUnit, command, callback, Optional.empty(),
                Optional.empty(), Optional.of(range.getStart()));
        resultDispatcher.submit(task);
    }

    @Override
    public void loadRangeAsyncExecutor(ShellPath2 dataUnit, ByteRange range, ValueLogger<ResultEntry> callback,
                                       TailSource logLevel) {
        ShellFetchCommand command = commandFactory.createRange(dataUnit, range);
        // This is the only path that supplies a log-level identifier to the parser.
        ManagedTask task = createFetchTask(dataUnit, command, callback, Optional.empty(),
                Optional.of(LogLevelIdentifierFactory.create(logLevel)), Optional.of(range.getStart()));
        resultDispatcher.submit(task);
    }

    // -1 marks a start offset that cannot be determined from the data unit's length
    private Optional<Long> startOffset(ShellPath2 du, long length) {
        // A device or socket with a positive size gets -1, which makes the task clear offsets
        // instead of shifting them.
        if (du.getSize() > 0 && (du.getFileSystemPath().isDevice() || du.getFileSystemPath().isSocket())) {
            return Optional.of(-1L);
        }
        if (du.getSize() > 0) {
            // Size 1000 and length 200 give 800. Size 100 and length 300 give -200, which the task
            // handles like -1 and clears the offsets.
            return Optional.of(du.getSize() - length);
        }
        // A size of zero or less yields no offset, so the entry is left unadjusted.
        return Optional.empty();
    }

    private ResultEntry runFetch(ShellPath2 dataUnit, ShellFetchCommand command,
                                    EventLogger mCallback, Optional<Long> offsetOpt) {

        // The collector is both the callback that receives the entry and the handle passed to
        // TaskRunner, and it is built on the caller's context.
        ResultCollector<ResultEntry> collector =
                new ResultCollector<>(mCallback.getContext());

        ManagedTask task = createFetchTask(dataUnit, command, collector,
                Optional.of(mCallback), Optional.empty(), offsetOpt);

        TaskRunner.execute(task, collector);

        // If the task delivered nothing, an empty GroupingEntry is returned instead of null.
        return !collector.getResults().isEmpty()
                ? collector.getResults().iterator().next() : new GroupingEntry();
    }

    private ManagedTask createFetchTask(ShellPath2 dataUnit, ShellFetchCommand command,
                                      ValueLogger<ResultEntry> callback,
                                      Optional<EventLogger> mCallback,
                                      Optional<EntryLoader> logLevelIdentifier,
                                      Optional<Long> startOffset) {

        return new BaseTask(callback) {
            // SneakyThrows lets begin throw checked exceptions from the session or parser without
            // declaring them.
            @SneakyThrows
            public void begin() {

                // try-with-resources closes the session even when the check or the parsing throws.
                try (ShellExecSession session = openShell(dataUnit, callback)) {
                    ShellProcessResult result = session.run(command.getCommand());

                    // On an ApiException, the command's onFailure decides what happens; if it
                    // returns normally, parsing continues with the same result.
                    checkSucceeded(result, command, dataUnit);

                    ResultEntry entry = EntryFactory.parseBytes(dataUnit, result.getOutput(), mCallback, logLevelIdentifier);
                    if (startOffset.isPresent()) {
                        if (startOffset.get() >= 0) {
                            entry.accept(new OffsetShift(
                                    startOffset.get()));
                            if (debugEnabled) {
                                ShellDataSource.instanceCount++;
                                entry.accept(new ClearOffset());
                            }
                        } else {
                            entry.accept(new ClearOffset());
                        }
                    }
                    // The callback receives the entry only after parsing and offset adjustment
                    // have finished.
                    callback.accept(entry);

                }

            }
        };
    }

    private ShellExecSession openShell(ShellPath2 dataUnit, ValueLogger<ResultEntry> callback) {
        // Every session uses the kernel's fixed connect timeout and the callback's context.
        return launcher.openExecSession(dataUnit.getDataSource(), KernelConstants.CONNECT_TIMEOUT, callback.getContext());
    }

    private void checkSucceeded(ShellProcessResult result, ShellFetchCommand command,
                                  ShellPath2 dataUnit) {
        try {
            String value = dataUnit.getPath() + "" + dataUnit.getDataSource().toString();
            result.checkSucceeded(sourceKey, value);
        } catch (ApiException e) {
            // Only ApiException is caught here; any other exception from checkSucceeded propagates
            // out of the task.
            command.onFailure(e, result);
        }
    }
}
