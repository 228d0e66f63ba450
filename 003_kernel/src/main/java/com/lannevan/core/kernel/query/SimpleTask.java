package com.lannevan.core.kernel.query;

import com.lannevan.core.api.lookup.ProcessingState;
import com.lannevan.core.api.result.store.ResultEntryStore;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.task.AutofindReport;
import com.lannevan.core.kernel.pipeline.TaskProcessor;

class SimpleTask<F extends ProcessingState, T> extends BaseTask<F, T> {
    SimpleTask(DataService dataService,
               AutofindReport request,
               boolean deduplicate,
               ResultEntryStore<T> resultSink,
               TaskProcessor<F, T> processor) {
        super(dataService, request, deduplicate, resultSink, processor);
    }

    @Override
    public void run() {
        this.fetchAndProcess();
    }

}
