/*
 * Submits runnables as orchestration tasks to the task manager and lists the entries a path
 * selects. Autofind tasks log through an AutofindListCallback wrapping the path callback, while
 * fetch tasks use the given callback directly. Listing queries the ListDetector model of the data
 * service found for the path's data source.
 */
package com.lannevan.core.service.autofind;

import com.lannevan.core.api.detectors.ListDetector;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.filter.PathSelection;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.scheduling.ManagedWorker;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.service.data.DataServiceProvider;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.task.BaseTask;

import java.util.List;

class AutofindServiceSupport {

    private static final String encodingName = "UTF-8";
    private final DataServiceProvider serviceLocator;
    private final TaskManager taskScheduler;

    AutofindServiceSupport(DataServiceProvider serviceLocator, TaskManager taskScheduler) {
        this.serviceLocator = serviceLocator;
        this.taskScheduler = taskScheduler;
    }

    void scheduleAutofind(FileSystemPath filePath, ValueLogger<FileSystemPath> callback, Runnable runnable) {
        // The task logs through an AutofindListCallback built for this path, and its begin just
        // runs the given runnable.
        taskScheduler.submit(new AutofindPathOrchestrationTask(new AutofindListCallback(filePath, callback)) {
            @Override
            public void begin() {
                runnable.run();
            }
        });
    }

    void scheduleFetch(ValueLogger<?> callback, Runnable runnable) {
        taskScheduler.submit(new AutofindPathOrchestrationTask(callback) {
            @Override
            public void begin() {
                runnable.run();
            }
        });
    }

    List<EntryHeader> findPaths(FileSystemPath filePath, ValueLogger<?> callback) {
        // The data service is chosen by the runtime class of the path's data source.
        DataService dataService = serviceLocator.dataServiceFor(filePath.getDataSource().getClass());
        // The query gets a clone with no strategy and a fixed encoding; those setters act on the
        // clone, not on filePath.
        FileSystemPath copy = copyWithoutStrategy(filePath);
        PathSelection<?, EntryHeader> result = dataService.getModel(ListDetector.class).query(copy, callback.getContext());
        // Paths containing a wildcard skip validation; a concrete path is checked against the
        // listed paths.
        if (!filePath.containsWildcard()) {
            new PathValidator().entries(result.getPaths()).path(filePath).validate();
        }
        return result.collectResults(copy);
    }

    private FileSystemPath copyWithoutStrategy(FileSystemPath filePath) {
        FileSystemPath copy = filePath.clone();
        copy.setStrategy(null);
        copy.setEncoding(encodingName);
        return copy;
    }

    /**
     * Subclasses supply begin; the raw ValueLogger handed to BaseTask accepts callbacks of any
     * value type.
     */
    abstract static class AutofindPathOrchestrationTask extends BaseTask implements ManagedWorker {

        AutofindPathOrchestrationTask(ValueLogger callback) {
            super(callback);
        }
    }
}
