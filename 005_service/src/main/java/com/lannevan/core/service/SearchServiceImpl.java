/*
 * Runs searches over a list of files by handing the inherited data-retrieval routine a task
 * factory that fetches each data service's RunDetector and runs it on each file header. Both entry
 * points wrap the result logger in a SourceWarningMonitor and give every file its own copy of the
 * filter. The second also requires the shell search implementation and passes an offset mode.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.detectors.RunDetector;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.offset.OffsetMode;
import com.lannevan.core.api.p.SearchService;
import com.lannevan.core.api.search.engine.SearchConfig;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.util.FilterCodec;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.loglevel.LogLevelIdentifierPerformanceChecker;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateFactory;
import com.lannevan.core.kernel.pipeline.TaskFactory;
import com.lannevan.core.service.locator.SourceWarningMonitor;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.search.ShellSearchImpl;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class SearchServiceImpl extends AbstractDataRetrievingService implements SearchService {

    private static final String MISMATCH_MESSAGE = "";

    
    @Override
    public void search(List<FileSystemPath2> sourceFiles, final Filter filter,
            final SearchConfig params, final ValueLogger<ResultEntry> callback) {
        // Only the plain search clears the accumulated timing total before starting;
        // searchWithApproach leaves it running.
        LogLevelIdentifierPerformanceChecker.resetTotalNanos();
        final EventLogger warningMonitor = createWarningMonitor(callback);
        retrieveDataWithFlag(new SearchExecuteCallback() {
            @Override
            public void execute(RunDetector<EntryHeader, ResultEntry> service,
                    EntryHeader file, ValueLogger<ResultEntry> entryCallback) {
                // Results go to the outer callback captured from search, not to the per-file
                // entryCallback argument.
                service.process(file, copyFilter(filter), params, callback, warningMonitor);
            }
        }, sourceFiles, callback, false, MonitoringStateFactory.SEARCH, Optional.of(filter));
    }
    
    
    public void searchWithApproach(List<FileSystemPath2> sourceFiles, final Filter filter,
            final SearchConfig params, final ValueLogger<ResultEntry> callback,
            final OffsetMode searchApproach) {
        
        final EventLogger warningMonitor = createWarningMonitor(callback);
        retrieveDataWithFlag(new SearchExecuteCallback() {
            @Override
            public void execute(RunDetector<EntryHeader, ResultEntry> service,
                    EntryHeader file, ValueLogger<ResultEntry> entryCallback) {
                // Runs before the cast below, so any other detector class ends in an
                // IllegalArgumentException instead of a ClassCastException.
                checkSearchable(service);
                
                ((ShellSearchImpl) (Object) service).executeSearch(
                        (ShellPath2) file, copyFilter(filter), params, callback, warningMonitor, searchApproach);
            }
        }, sourceFiles, callback, false, MonitoringStateFactory.SEARCH, Optional.of(filter));
    }
    
    
    
    
    
    /**
     * Copies the filter by an encode/decode round trip through FilterCodec followed by clone(),
     * and is called once per file so each detector call gets its own filter object.
     */
    private Filter copyFilter(Filter filter) {
        return FilterCodec.decode(FilterCodec.encode(filter)).clone();
    }
    private EventLogger createWarningMonitor(ValueLogger<ResultEntry> callback) {
        return new SourceWarningMonitor(callback);
    }
    private void checkSearchable(RunDetector<EntryHeader, ResultEntry> searchable) {
        try {
            // The comparison is on exact class, so subclasses of ShellSearchImpl are rejected as
            // well; the exception carries an empty message and the catch rethrows it unchanged.
            if(!searchable.getClass().equals(ShellSearchImpl.class)) {
                throw new IllegalArgumentException(MISMATCH_MESSAGE);
            }
        } catch(IllegalArgumentException ex) {
            throw ex;
        }
    }

    
    /**
     * Subclasses supply only execute; create picks the detector by asking the data service for its
     * RunDetector model.
     */
    static abstract class SearchExecuteCallback
    implements TaskFactory<RunDetector<EntryHeader, ResultEntry>, ResultEntry> {
        @Override
        public RunDetector<EntryHeader, ResultEntry> create(DataService service) {
            return service.getModel(RunDetector.class);
        }
    }
}
