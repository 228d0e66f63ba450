package com.lannevan.core.kernel.query;

import com.lannevan.core.api.callback.TailLsCallback;
import com.lannevan.core.api.dedupe.TaskDeduplicator;
import com.lannevan.core.api.lookup.ProcessingState;
import com.lannevan.core.api.lookup.TaskLookup;
import com.lannevan.core.api.result.store.Level;
import com.lannevan.core.api.result.store.ResultEntryStore;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.task.AutofindReport;
import com.lannevan.core.api.task.TailTask;
import com.lannevan.core.kernel.pipeline.TaskProcessor;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.List;

abstract class BaseTask<F extends ProcessingState, T> extends AbstractTask implements TailLsCallback {
    protected final AutofindReport request;
    protected final ResultEntryStore<T> resultSink;
    protected final DataService dataService;
    private static final String warningFormat = decode("");
    private final TaskProcessor<F, T> processor;
    private final boolean deduplicate;

    BaseTask(DataService dataService,
             AutofindReport request,
             boolean deduplicate,
             ResultEntryStore<T> resultSink,
             TaskProcessor<F, T> processor) {
        super(resultSink);
        this.dataService = dataService;
        this.request = request;
        this.resultSink = resultSink;
        this.processor = processor;
        this.deduplicate = deduplicate;
    }

    // Unmasks a stored string by XOR-ing each char with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 49;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    void fetchAndProcess() {
        this.process(fetch());
    }

    List<TailTask> fetch() {
        List<TailTask> result = this.queryItems();
        if (result.isEmpty()) {
            this.logWarning();
        }
        if (deduplicate) {
            result = this.transform(result);
        }
        return result;
    }

    void process(List<TailTask> items) {
        F state = processor.create(dataService);
        for (TailTask item : items) {
            if (this.context.isActive()) {
                processor.execute(state, item, resultSink);
            }
        }
    }

    private List<TailTask> queryItems() {
        return ((TaskLookup) dataService.getService(TaskLookup.class)).find(request, context);
    }

    private void logWarning() {
        String message = String.format(warningFormat, request.toString(), request.getDataSource().getDescription());
        this.resultSink.log(Level.WARN, message);
    }

    private List<TailTask> transform(List<TailTask> result) {
        return new TaskDeduplicator(result).deduplicate();
    }
}
