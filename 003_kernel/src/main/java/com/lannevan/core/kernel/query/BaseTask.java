/*
 * Shared body of a query task. It looks up entry headers for the request through the list detector
 * that the data service provides, and logs a warning when none are found. It can replace the list
 * with FlatSelector's selection, then passes each header to the pipeline processor along with the
 * result sink. Subclasses decide in begin whether fetchAndProcess runs at all. The processor state
 * is created once per process call and reused for every header in that call.
 */
package com.lannevan.core.kernel.query;

import com.lannevan.core.api.scheduling.ManagedWorker;
import com.lannevan.core.api.clustering.FlatSelector;
import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.detectors.ListDetector;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.kernel.pipeline.TaskFactory;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.List;

abstract class BaseTask<F extends Detector, T> extends AbstractTask implements ManagedWorker {
    protected final FileSystemPath2 request;
    /**
     * Also passed to the superclass; it receives warnings and serves as the processor's output.
     */
    protected final ValueLogger<T> resultSink;
    protected final DataService dataService;
    private static final String warningFormat = decode("");
    private final TaskFactory<F, T> processor;
    private final boolean deduplicate;

    BaseTask(DataService dataService,
             FileSystemPath2 request,
             boolean deduplicate,
             ValueLogger<T> resultSink,
             TaskFactory<F, T> processor) {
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

    /**
     * Fetching finishes before processing starts; process receives the list that fetch returns,
     * after selection when deduplicate is set.
     */
    void fetchAndProcess() {
        this.process(fetch());
    }

    /**
     * An empty result is only logged as a warning and still returned, so processing then runs over
     * zero items.
     */
    List<EntryHeader> fetch() {
        List<EntryHeader> result = this.queryItems();
        if (result.isEmpty()) {
            this.logWarning();
        }
        if (deduplicate) {
            result = this.transform(result);
        }
        return result;
    }

    /**
     * One state from processor.create is shared by all items. An item is executed only while the
     * task context reports readable; once it stops being readable, later items are skipped but the
     * loop still runs to the end.
     */
    void process(List<EntryHeader> items) {
        F state = processor.create(dataService);
        for (EntryHeader item : items) {
            if (this.context.isReadable()) {
                processor.execute(state, item, resultSink);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<EntryHeader> queryItems() {
        // The model is looked up by the ListDetector class, cast unchecked, and searched with the
        // request and this task's context.
        return ((ListDetector<EntryHeader, FileSystemPath2>) dataService.getModel(ListDetector.class)).findAll(request, context);
    }

    private void logWarning() {
        // Fills warningFormat with the request's text and its data source description, then logs
        // the result at WARN on the result sink.
        String message = String.format(warningFormat, request.toString(), request.getDataSource().getDescription());
        this.resultSink.log(Severity.WARN, message);
    }

    private List<EntryHeader> transform(List<EntryHeader> result) {
        return new FlatSelector(result).select();
    }
}
