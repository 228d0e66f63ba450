package com.lannevan.core.service.autofind;

import com.lannevan.core.api.access.PathLister;
import com.lannevan.core.api.file.FileNode;
import com.lannevan.core.api.file.PathValidator;
import com.lannevan.core.api.file.SourceFile;
import com.lannevan.core.api.listing.PathListing;
import com.lannevan.core.api.retrieval.callback.Callback;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.service.data.ProcessorRegistry;
import com.lannevan.core.api.task.ScheduledTask;
import com.lannevan.core.api.task.TaskScheduler;
import com.lannevan.core.kernel.task.CallbackTask;

import java.util.List;

class AutofindServiceSupport {

    private static final String encodingName = "";
    private final ProcessorRegistry serviceLocator;
    private final TaskScheduler taskScheduler;

    AutofindServiceSupport(ProcessorRegistry serviceLocator, TaskScheduler taskScheduler) {
        this.serviceLocator = serviceLocator;
        this.taskScheduler = taskScheduler;
    }

    void scheduleAutofind(SourceFile filePath, Callback<SourceFile> callback, Runnable runnable) {
        taskScheduler.submit(new AutofindPathOrchestrationTask(new AutofindListCallback(filePath, callback)) {
            @Override
            public void execute() {
                runnable.run();
            }
        });
    }

    void scheduleFetch(Callback<?> callback, Runnable runnable) {
        taskScheduler.submit(new AutofindPathOrchestrationTask(callback) {
            @Override
            public void execute() {
                runnable.run();
            }
        });
    }

    List<FileNode> findPaths(SourceFile filePath, Callback<?> callback) {
        DataService dataService = serviceLocator.getDataService(filePath.getDataSource().getClass());
        SourceFile copy = copyWithoutStrategy(filePath);
        PathListing result = dataService.getFeature(PathLister.class).list(copy, callback.getMonitor());
        if (!filePath.containsWildcard()) {
            new PathValidator().entries(result.getEntries()).path(filePath).validate();
        }
        return result.entriesFor(copy);
    }

    private SourceFile copyWithoutStrategy(SourceFile filePath) {
        SourceFile copy = filePath.clone();
        copy.setStrategy(null);
        copy.setEncoding(encodingName);
        return copy;
    }

    abstract static class AutofindPathOrchestrationTask extends CallbackTask implements ScheduledTask {

        AutofindPathOrchestrationTask(Callback callback) {
            super(callback);
        }
    }
}
