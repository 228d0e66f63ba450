/*
 * Query task for search monitoring that runs the shared fetch-and-process only when the detection
 * check service finds no match for the request. The strict check is added only when the optional
 * filter holds a text filter. Without one, the task goes straight from the first check to
 * fetching.
 */
package com.lannevan.core.kernel.query;

import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.service.data.DetectionCheckService;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.support.FilterUtils;
import com.lannevan.core.kernel.pipeline.TaskFactory;

import java.util.Optional;

class FilteredTask<F extends Detector, T> extends BaseTask<F, T> {
    private final Optional<Filter> filter;
    private final DetectionCheckService rules;

    FilteredTask(DataService dataService,
                 FileSystemPath2 request,
                 boolean deduplicate,
                 ValueLogger<T> resultSink,
                 Optional<Filter> filter,
                 TaskFactory<F, T> processor,
                 DetectionCheckService rules) {
        super(dataService, request, deduplicate, resultSink, processor);
        this.filter = filter;
        this.rules = rules;
    }

    @Override
    public void begin() {
        // A match from the first check ends the task with nothing fetched.
        if (rules.isMatch(request, resultSink.getContext(), resultSink)) {
            return;
        }

        // Short-circuit order means isMatchStrict is called only when the filter holds a text
        // filter; both checks receive the sink's context and the sink itself.
        if (matchesFilter(filter) && rules.isMatchStrict(request, resultSink.getContext(), resultSink)) {
            return;
        }

        this.fetchAndProcess();
    }

    /**
     * An absent filter counts as having no text filter.
     */
    private boolean matchesFilter(Optional<Filter> filter) {
        return filter.map(FilterUtils::hasTextFilter).orElse(false);
    }
}
