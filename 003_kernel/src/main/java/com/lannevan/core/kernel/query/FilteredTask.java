package com.lannevan.core.kernel.query;

import com.lannevan.core.api.filter.Filter;
import com.lannevan.core.api.lookup.ProcessingState;
import com.lannevan.core.api.result.store.ResultEntryStore;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.service.data.SearchRules;
import com.lannevan.core.api.task.AutofindReport;
import com.lannevan.core.api.util.FilterUtils;
import com.lannevan.core.kernel.pipeline.TaskProcessor;

import java.util.Optional;

class FilteredTask<F extends ProcessingState, T> extends BaseTask<F, T> {
    private final Optional<Filter> filter;
    private final SearchRules rules;

    FilteredTask(DataService dataService,
                 AutofindReport request,
                 boolean deduplicate,
                 ResultEntryStore<T> resultSink,
                 Optional<Filter> filter,
                 TaskProcessor<F, T> processor,
                 SearchRules rules) {
        super(dataService, request, deduplicate, resultSink, processor);
        this.filter = filter;
        this.rules = rules;
    }

    @Override
    public void run() {
        if (rules.shouldSkip(request, resultSink.getId(), resultSink)) {
            return;
        }

        if (matchesFilter(filter) && rules.shouldSkipFiltered(request, resultSink.getId(), resultSink)) {
            return;
        }

        this.fetchAndProcess();
    }

    private boolean matchesFilter(Optional<Filter> filter) {
        return filter.map(FilterUtils::isIndexed).orElse(false);
    }
}
