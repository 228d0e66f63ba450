/*
 * Query task that always fetches and processes on begin, with no detection checks and no filter.
 */
package com.lannevan.core.kernel.query;

import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.kernel.pipeline.TaskFactory;

class SimpleTask<F extends Detector, T> extends BaseTask<F, T> {
    SimpleTask(DataService dataService,
               FileSystemPath2 request,
               boolean deduplicate,
               ValueLogger<T> resultSink,
               TaskFactory<F, T> processor) {
        super(dataService, request, deduplicate, resultSink, processor);
    }

    /**
     * Runs unconditionally, unlike FilteredTask, which may return before fetching.
     */
    @Override
    public void begin() {
        this.fetchAndProcess();
    }

}
