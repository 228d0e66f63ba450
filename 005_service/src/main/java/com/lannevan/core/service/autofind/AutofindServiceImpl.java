/*
 * Schedules autofind and fetch work for source paths on the task manager. When a task begins,
 * AutofindServiceSupport lists the entries under the path, and a planner then dispatches a single
 * entry, a list of entries or a problem message to a worker. The autofinding worker splits single
 * entries and loads listed ones against a shared AutofindTracker. The fetching worker loads
 * entries into one ContentCache per request.
 */
package com.lannevan.core.service.autofind;

import com.lannevan.core.api.results.AutofindResult;
import com.lannevan.core.api.results.ContentCache;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.p.IndexService;
import com.lannevan.core.api.p.SplitService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.MessageException;
import com.lannevan.core.kernel.autofind.AutofindErrors;
import com.lannevan.core.kernel.autofind.SplitRunner;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateFactory;
import com.lannevan.core.service.AbstractDataRetrievingService;
import com.lannevan.core.service.locator.DelegatingReporter;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Autofind and fetch of entries for source paths.
 */
@Component
public class AutofindServiceImpl extends AbstractDataRetrievingService implements IndexService {

    /**
     * Static, so it is shared by every instance; when set, the autofinding worker still splits a
     * zero-size single entry after reporting its problem instead of stopping there.
     */
    public static boolean bypassEnabled;
    @Autowired
    private SplitService splitService;
    private SplitRunner pathSplitter;
    private AutofindServiceSupport support;

    /**
     * Runs after injection, so the splitter and support can be built from the injected split
     * service and the inherited detect service, locator and task scheduler.
     */
    @PostConstruct
    public void init() {
        pathSplitter = new SplitRunner(splitService, detectService);
        support = new AutofindServiceSupport(locator, methodTaskScheduler);
    }

    /**
     * Each path reaches autofindPath through a cast, so every element must also be a
     * FileSystemPath; all paths report through one DelegatingReporter.
     */
    public void index(List<FileSystemPath2> paths, ValueLogger<FileSystemPath2> callback, int maxFileCount) {
        DelegatingReporter reporter = new DelegatingReporter<>(callback);
        scheduleEachPath(reporter, MonitoringStateFactory.AUTOFIND, paths, path -> autofindPath((FileSystemPath) path, reporter, maxFileCount));
    }

    public void autofindPath(FileSystemPath filePath, ValueLogger<FileSystemPath> callback, int maxFileCount) {
        // The planner is built inside the scheduled runnable, so the path's entries are listed
        // when the task begins, and this happens outside the worker's own try block.
        support.scheduleAutofind(filePath, callback, () -> {
            new AutofindingWorker(createTask(maxFileCount, callback, filePath), callback, pathSplitter).run();
        });
    }

    public void indexEntry(FileSystemPath2 filePath, ValueLogger<ContentCache> callback, int maxFileCount) {
        DelegatingReporter reporter = new DelegatingReporter(callback);
        // A zero-size entry or a planner problem makes the fetching worker throw a
        // MessageException from inside the task.
        support.scheduleFetch(reporter, () -> new FetchingWorker(createTask(maxFileCount, reporter, (FileSystemPath) filePath), reporter).run());
    }

    private AutofindPlanner createTask(int maxFileCount, ValueLogger<?> callback, FileSystemPath filePath) {
        return new AutofindPlanner(filePath, locator, maxFileCount, support.findPaths(filePath, callback));
    }

    private static class FetchingWorker {

        private static final String suffix = "";
        private final AutofindPlanner task;
        private final ValueLogger<ContentCache> callback;
        /**
         * One cache per worker; every FetchResultCallback this worker creates writes into this
         * same instance, keyed by each entry's own path.
         */
        private final ContentCache result;

        private FetchingWorker(AutofindPlanner task, ValueLogger<ContentCache> callback) {
            this.task = task;
            this.callback = callback;
            result = new ContentCache(task.filePath);
        }

        void run() {
            task.dispatch(this::handleEntry, this::handleEntries, this::fail);
        }

        private void handleEntry(EntryHeader entry) {
            if (entry.getSize() == 0) {
                fail(entry.getName() + suffix);
                if (!bypassEnabled) {
                    return;
                }
            }
            task.resolveProcessor().loadAsync(entry, 65536L, createEntryCallback(task.filePath));
        }

        private void handleEntries(List<EntryHeader> entries) {
            for (EntryHeader entry : entries) {
                task.resolveProcessor().loadAsync(entry, 65536L, createEntryCallback((FileSystemPath) entry.getFileSystemPath()));
            }
        }

        private ValueLogger<ResultEntry> createEntryCallback(FileSystemPath filePath) {
            return new FetchResultCallback(result, filePath, callback);
        }

        private void fail(String message) {
            throw new MessageException(message);
        }
    }

    private static class AutofindingWorker {

        private final AutofindPlanner task;
        private final ValueLogger<FileSystemPath> callback;
        private final SplitRunner splitter;
        private final FileSystemPath filePath;
        // [0]: fallback encoding, [1]: problem reported for empty entries
        private static final String[] texts = {"", ""};

        private AutofindingWorker(AutofindPlanner task, ValueLogger<FileSystemPath> callback, SplitRunner splitter) {
            this.task = task;
            this.callback = callback;
            this.splitter = splitter;
            filePath = task.filePath;
        }

        void run() {
            try {
                task.dispatch(this::handleEntry, this::handleEntries, this::reportPathProblem);
            } catch (Exception e) {
                AutofindErrors.recordFailure(task.filePath, e);
                callback.accept(task.filePath);
            }
        }

        private void handleEntry(EntryHeader entry) {
            if (entry.getSize() == 0) {
                reportPathProblem(texts[1]);
                if (!bypassEnabled) {
                    return;
                }
            }
            // A single entry is split against the request path and reports to the request's
            // callback.
            splitter.start(task.resolveProcessor(), task.filePath, entry, callback);
        }

        private void handleEntries(List<EntryHeader> entries) {
            // Paths are mapped in entry order, so index i below pairs each entry with its own
            // path.
            List<FileSystemPath> filePaths = entries.stream().map(e -> (FileSystemPath) e.getFileSystemPath()).collect(Collectors.toList());
            // One tracker is shared by all result callbacks of this listing; each callback reports
            // its entry to it by path.
            AutofindTracker entryHandler = new AutofindTracker(splitter, filePath, filePaths, callback);
            for (int i = 0; i < entries.size(); i++) {
                AutofindResultCallback resultCallback = new AutofindResultCallback(callback, filePaths.get(i), entryHandler);
                task.resolveProcessor().loadAsync(entries.get(i), 65536L, resultCallback);
            }
        }

        private void reportPathProblem(String message) {
            // Encoding and strategy are set only when missing, so values already on the path are
            // kept.
            if (filePath.getEncoding() == null) {
                filePath.setEncoding(texts[0]);
            }
            if (filePath.getStrategy() == null) {
                filePath.setStrategy(SplitStrategy.NULL_SPLIT_STRATEGY);
            }
            // A fresh AutofindResult holding just this problem replaces any result already on the
            // path, and the path is then accepted as finished.
            AutofindResult autofindResult = new AutofindResult();
            autofindResult.putPathProblem(filePath, message);
            filePath.setAutofindResult(autofindResult);
            callback.accept(filePath);
        }
    }
}
