package com.lannevan.core.shell.d.b;

import com.lannevan.core.api.CommandFailedException;
import com.lannevan.core.api.entry.GroupingEntry;
import com.lannevan.core.api.entry.ResultEntry;
import com.lannevan.core.api.entry.callback.MonitorCallback;
import com.lannevan.core.api.entry.callback.ResultCallback;
import com.lannevan.core.api.fetch.DataFetcher;
import com.lannevan.core.api.filter.LogLevelIdentifier;
import com.lannevan.core.api.range.LineRange;
import com.lannevan.core.api.settings.logging.LogLevel;
import com.lannevan.core.api.task.ShellTask;
import com.lannevan.core.api.task.TaskExecutor;
import com.lannevan.core.kernel.execution.TaskRunner;
import com.lannevan.core.kernel.parse.ResultParser;
import com.lannevan.core.kernel.parse.StartOffset;
import com.lannevan.core.kernel.parse.UnknownOffset;
import com.lannevan.core.kernel.parse.level.LogLevels;
import com.lannevan.core.kernel.task.CallbackTask;
import com.lannevan.core.kernel.task.CollectingCallback;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.exec.fetch.ShellFetchCommandFactory.ShellFetchCommand;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellExecSession;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.session.ShellProcessResult;

import lombok.SneakyThrows;

import java.util.Optional;

public class ShellFetchImpl implements DataFetcher<ShellPath2, ResultEntry> {

    private final ShellFactory launcher;

    private final TaskExecutor resultDispatcher;

    private final ShellFetchCommandFactory commandFactory;

    public static boolean debugEnabled = false;

    private static final String sourceKey = "";

    public ShellFetchImpl(ShellFactory launcher,
                          TaskExecutor resultDispatcher, ShellScriptLoader loader) {
        this.launcher = launcher;
        this.resultDispatcher = resultDispatcher;
        this.commandFactory = new ShellFetchCommandFactory(loader);
    }

    @Override
    public ResultEntry fetch(ShellPath2 dataUnit, long offset, MonitorCallback request) {
        ShellFetchCommand command = commandFactory.create(dataUnit, offset);
        return runFetch(dataUnit, command, request, Optional.empty());
    }

    @Override
    public ResultEntry fetchLast(ShellPath2 dataUnit, long offset, MonitorCallback request) {
        ShellFetchCommand command = commandFactory.createLast(dataUnit, offset);
        return runFetch(dataUnit, command, request, remainingTime(dataUnit, offset));
    }

    @Override
    public ResultEntry fetchRange(ShellPath2 dataUnit, LineRange range, MonitorCallback request) {
        ShellFetchCommand command = commandFactory.createRange(dataUnit, range);
        return runFetch(dataUnit, command, request, Optional.of(range.getStart()));
    }

    @Override
    public void fetchAsync(ShellPath2 dataUnit, long offset, ResultCallback<ResultEntry> callback) {
        ShellFetchCommand command = commandFactory.create(dataUnit, offset);
        ShellTask task = createFetchTask(dataUnit, command, callback, Optional.empty(),
                Optional.empty(), Optional.empty());
        resultDispatcher.submit(task);
    }

    @Override
    public void fetchLastAsync(ShellPath2 dataUnit, long offset, ResultCallback<ResultEntry> callback) {
        ShellFetchCommand command = commandFactory.createLast(dataUnit, offset);
        ShellTask task = createFetchTask(dataUnit, command, callback, Optional.empty(),
                Optional.empty(), remainingTime(dataUnit, offset));
        resultDispatcher.submit(task);
    }

    @Override
    public void fetchRangeAsync(ShellPath2 dataUnit, LineRange range, ResultCallback<ResultEntry> callback) {
        ShellFetchCommand command = commandFactory.createRange(dataUnit, range);
        ShellTask task = createFetchTask(dataUnit, command, callback, Optional.empty(),
                Optional.empty(), Optional.of(range.getStart()));
        resultDispatcher.submit(task);
    }

    @Override
    public void fetchRangeAtLevelAsync(ShellPath2 dataUnit, LineRange range, ResultCallback<ResultEntry> callback,
                                       LogLevel logLevel) {
        ShellFetchCommand command = commandFactory.createRange(dataUnit, range);
        ShellTask task = createFetchTask(dataUnit, command, callback, Optional.empty(),
                Optional.of(LogLevels.toIdentifier(logLevel)), Optional.of(range.getStart()));
        resultDispatcher.submit(task);
    }

    // -1 marks a start offset that cannot be determined from the data unit's length
    private Optional<Long> remainingTime(ShellPath2 du, long offset) {
        if (du.getLength() > 0 && (du.hasUnreliableLength() || du.hasUnreliableOffset())) {
            return Optional.of(-1L);
        }
        if (du.getLength() > 0) {
            return Optional.of(du.getLength() - offset);
        }
        return Optional.empty();
    }

    private ResultEntry runFetch(ShellPath2 dataUnit, ShellFetchCommand command,
                                    MonitorCallback mCallback, Optional<Long> offsetOpt) {

        CollectingCallback collector =
                new CollectingCallback(mCallback.getMonitor());

        ShellTask task = createFetchTask(dataUnit, command, collector,
                Optional.of(mCallback), Optional.empty(), offsetOpt);

        TaskRunner.runAndWait(task, collector);

        return !collector.getResults().isEmpty()
                ? (ResultEntry) collector.getResults().iterator().next() : new GroupingEntry();
    }

    private ShellTask createFetchTask(ShellPath2 dataUnit, ShellFetchCommand command,
                                      ResultCallback<ResultEntry> callback,
                                      Optional<MonitorCallback> mCallback,
                                      Optional<LogLevelIdentifier> logLevelIdentifier,
                                      Optional<Long> startOffset) {

        return new CallbackTask(callback) {
            @SneakyThrows
            public void execute() {

                try (ShellExecSession session = openShell(dataUnit, callback)) {
                    ShellProcessResult result = session.run(command.getCommand());

                    sendFetchCommand(result, command, dataUnit);

                    ResultEntry entry = ResultParser.parse(dataUnit, result.getOutput(), mCallback, logLevelIdentifier);
                    if (startOffset.isPresent()) {
                        if (startOffset.get() >= 0) {
                            entry.addMetadata(new StartOffset(
                                    startOffset.get()));
                            if (debugEnabled) {
                                ShellDataSource.instanceCount++;
                                entry.addMetadata(new UnknownOffset());
                            }
                        } else {
                            entry.addMetadata(new UnknownOffset());
                        }
                    }
                    callback.onResult(entry);

                }

            }
        };
    }

    private ShellExecSession openShell(ShellPath2 dataUnit, ResultCallback<ResultEntry> callback) {
        return launcher.openExecSession(dataUnit.getConnection(), 30_000, callback.getMonitor());
    }

    private void sendFetchCommand(ShellProcessResult result, ShellFetchCommand command,
                                  ShellPath2 dataUnit) {
        try {
            String value = dataUnit.getLabel() + "" + dataUnit.getConnection().toString();
            result.setVariable(sourceKey, value);
        } catch (CommandFailedException e) {
            command.onFailure(e, result);
        }
    }
}
