/*
 * Picks the query task for a monitoring mode. SEARCH gets a FilteredTask, which can skip work
 * after detection checks; any other mode gets a SimpleTask. Both are returned as ManagedWorker, so
 * callers see only that type.
 */
package com.lannevan.core.kernel.query;

import com.lannevan.core.api.scheduling.ManagedWorker;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.service.data.DetectionCheckService;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateFactory;

import java.util.Optional;

public class TaskFactory {
    private TaskFactory() {
    }

    /**
     * The processor is the pipeline TaskFactory, a different class from this one despite the
     * shared name. postFilter and rules reach only the SEARCH branch; SimpleTask receives neither
     * of them.
     */
    public static <F extends Detector, T> ManagedWorker create(DataService dataService,
                                                                       FileSystemPath2 request,
                                                                       boolean deduplicate,
                                                                       ValueLogger<T> resultSink,
                                                                       com.lannevan.core.kernel.pipeline.TaskFactory<F, T> processor,
                                                                       Optional<Filter> postFilter,
                                                                       MonitoringStateFactory modifier,
                                                                       DetectionCheckService rules) {
        // Compared by reference, so only the SEARCH constant itself selects the filtered task.
        if (modifier == MonitoringStateFactory.SEARCH) {
            return new FilteredTask<F, T>(dataService, request, deduplicate, resultSink, postFilter, processor, rules);

        } else {
            return new SimpleTask<F, T>(dataService, request, deduplicate, resultSink, processor);
        }
    }

}
