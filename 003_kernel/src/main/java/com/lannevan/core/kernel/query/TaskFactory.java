package com.lannevan.core.kernel.query;

import com.lannevan.core.api.callback.TailLsCallback;
import com.lannevan.core.api.filter.Filter;
import com.lannevan.core.api.lookup.ProcessingState;
import com.lannevan.core.api.result.store.ResultEntryStore;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.service.data.SearchRules;
import com.lannevan.core.api.task.AutofindReport;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateFactory;
import com.lannevan.core.kernel.pipeline.TaskProcessor;

import java.util.Optional;

public class TaskFactory {
    private TaskFactory() {
    }

    public static <F extends ProcessingState, T> TailLsCallback create(DataService dataService,
                                                                       AutofindReport request,
                                                                       boolean deduplicate,
                                                                       ResultEntryStore<T> resultSink,
                                                                       TaskProcessor<F, T> processor,
                                                                       Optional<Filter> postFilter,
                                                                       MonitoringStateFactory modifier,
                                                                       SearchRules rules) {
        if (modifier == MonitoringStateFactory.SEARCH) {
            return new FilteredTask<F, T>(dataService, request, deduplicate, resultSink, postFilter, processor, rules);

        } else {
            return new SimpleTask<F, T>(dataService, request, deduplicate, resultSink, processor);
        }
    }

}
