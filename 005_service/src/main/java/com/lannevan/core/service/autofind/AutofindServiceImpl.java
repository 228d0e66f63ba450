package com.lannevan.core.service.autofind;

import com.lannevan.core.api.result.AutofindResult;
import com.lannevan.core.api.result.EntryAggregator;
import com.lannevan.core.api.file.FileNode;
import com.lannevan.core.api.file.SourceFile;
import com.lannevan.core.api.retrieval.ResultEntry;
import com.lannevan.core.api.retrieval.callback.Callback;
import com.lannevan.core.api.service.AutofindService;
import com.lannevan.core.api.service.SplitService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.RetrievalException;
import com.lannevan.core.kernel.support.AutofindContext;
import com.lannevan.core.kernel.support.ExceptionClassifier;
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
public class AutofindServiceImpl extends AbstractDataRetrievingService implements AutofindService {

    public static boolean bypassFlag;
    @Autowired
    private SplitService splitService;
    private AutofindContext pathSplitter;
    private AutofindServiceSupport support;

    @PostConstruct
    public void init() {
        pathSplitter = new AutofindContext(splitService, detectService);
        support = new AutofindServiceSupport(locator, methodTaskScheduler);
    }

    public void autofindList(List<SourceFile> paths, Callback<SourceFile> callback, int requestId) {
        DelegatingReporter reporter = new DelegatingReporter<>(callback);
        scheduleEachPath(reporter, MonitoringStateFactory.AUTOFIND, paths, path -> autofindPath(path, reporter, requestId));
    }

    public void autofindPath(SourceFile filePath, Callback<SourceFile> callback, int requestId) {
        support.scheduleAutofind(filePath, callback, () -> {
            new AutofindingWorker(createTask(requestId, callback, filePath), callback, pathSplitter).run();
        });
    }

    public void fetchPath(SourceFile filePath, Callback<EntryAggregator> callback, int requestId) {
        DelegatingReporter reporter = new DelegatingReporter(callback);
        support.scheduleFetch(reporter, () -> new FetchingWorker(createTask(requestId, reporter, filePath), reporter).run());
    }

    private AutofindPlanner createTask(int requestId, Callback<?> callback, SourceFile filePath) {
        return new AutofindPlanner(filePath, locator, requestId, support.findPaths(filePath, callback));
    }

    private static class FetchingWorker {

        private static final String suffix = "";
        private final AutofindPlanner task;
        private final Callback<EntryAggregator> callback;
        private final EntryAggregator result;

        private FetchingWorker(AutofindPlanner task, Callback<EntryAggregator> callback) {
            this.task = task;
            this.callback = callback;
            result = new EntryAggregator(task.filePath);
        }

        void run() {
            task.dispatch(this::handleEntry, this::handleEntries, this::fail);
        }

        private void handleEntry(FileNode entry) {
            if (entry.getSize() == 0) {
                fail(entry.getName() + suffix);
                if (!bypassFlag) {
                    return;
                }
            }
            task.resolveProcessor().read(entry, 65536L, createEntryCallback(task.filePath));
        }

        private void handleEntries(List<FileNode> entries) {
            for (FileNode entry : entries) {
                task.resolveProcessor().read(entry, 65536L, createEntryCallback(entry.getFile()));
            }
        }

        private Callback<ResultEntry> createEntryCallback(SourceFile filePath) {
            return new FetchResultCallback(result, filePath, callback);
        }

        private void fail(String message) {
            throw new RetrievalException(message);
        }
    }

    private static class AutofindingWorker {

        private final AutofindPlanner task;
        private final Callback<SourceFile> callback;
        private final AutofindContext splitter;
        private final SourceFile filePath;
        // [0]: fallback encoding, [1]: problem reported for empty entries
        private static final String[] texts = {"", ""};

        private AutofindingWorker(AutofindPlanner task, Callback<SourceFile> callback, AutofindContext splitter) {
            this.task = task;
            this.callback = callback;
            this.splitter = splitter;
            filePath = task.filePath;
        }

        void run() {
            try {
                task.dispatch(this::handleEntry, this::handleEntries, this::reportPathProblem);
            } catch (Exception e) {
                ExceptionClassifier.classify(task.filePath, e);
                callback.onResult(task.filePath);
            }
        }

        private void handleEntry(FileNode entry) {
            if (entry.getSize() == 0) {
                reportPathProblem(texts[1]);
                if (!bypassFlag) {
                    return;
                }
            }
            splitter.split(task.resolveProcessor(), task.filePath, entry, callback);
        }

        private void handleEntries(List<FileNode> entries) {
            List<SourceFile> filePaths = entries.stream().map(FileNode::getFile).collect(Collectors.toList());
            AutofindTracker entryHandler = new AutofindTracker(splitter, filePath, filePaths, callback);
            for (int i = 0; i < entries.size(); i++) {
                AutofindResultCallback resultCallback = new AutofindResultCallback(callback, filePaths.get(i), entryHandler);
                task.resolveProcessor().read(entries.get(i), 65536L, resultCallback);
            }
        }

        private void reportPathProblem(String message) {
            if (filePath.getEncoding() == null) {
                filePath.setEncoding(texts[0]);
            }
            if (filePath.getStrategy() == null) {
                filePath.setStrategy(SplitStrategy.NULL_SPLIT_STRATEGY);
            }
            AutofindResult autofindResult = new AutofindResult();
            autofindResult.putPathProblem(filePath, message);
            filePath.setAutofindResult(autofindResult);
            callback.onResult(filePath);
        }
    }
}
