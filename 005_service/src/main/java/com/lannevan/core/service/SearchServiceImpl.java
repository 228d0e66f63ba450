package com.lannevan.core.service;

import com.lannevan.core.api.entry.ResultEntry;
import com.lannevan.core.api.entry.callback.Callback;
import com.lannevan.core.api.entry.callback.MonitoringCallback;
import com.lannevan.core.api.feature.SearchFeature;
import com.lannevan.core.api.filter.SearchFilter;
import com.lannevan.core.api.service.SearchService;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.service.options.SearchOptions;
import com.lannevan.core.api.source.FileNode;
import com.lannevan.core.api.source.SearchApproach;
import com.lannevan.core.api.source.SourceFile;
import com.lannevan.core.api.util.FilterCodec;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateFactory;
import com.lannevan.core.kernel.processing.performance.LogLevelIdentifierPerformanceChecker;
import com.lannevan.core.kernel.retrieval.RetrievalCallback;
import com.lannevan.core.service.locator.SourceWarningMonitor;
import com.lannevan.core.shell.model.ShellNode;
import com.lannevan.core.shell.service.search.ShellSearchImpl;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class SearchServiceImpl extends AbstractDataRetrievingService implements SearchService {

    private static final String MISMATCH_MESSAGE = "";

    
    @Override
    public void search(List<SourceFile> sourceFiles, final SearchFilter filter,
            final SearchOptions params, final Callback<ResultEntry> callback) {
        LogLevelIdentifierPerformanceChecker.check();
        final MonitoringCallback msCallback = createMsCallback(callback);
        retrieveDataWithFlag(new SearchExecuteCallback() {
            @Override
            public void execute(SearchFeature<FileNode, ResultEntry> service,
                    FileNode file, Callback<ResultEntry> entryCallback) {
                service.search(file, copyFilter(filter), params, callback, msCallback);
            }
        }, sourceFiles, callback, false, MonitoringStateFactory.SEARCH, Optional.of(filter));
    }
    
    
    @Override
    public void searchWithApproach(List<SourceFile> sourceFiles, final SearchFilter filter,
            final SearchOptions params, final Callback<ResultEntry> callback,
            final SearchApproach searchApproach) {
        
        final MonitoringCallback msCallback = createMsCallback(callback);
        retrieveDataWithFlag(new SearchExecuteCallback() {
            @Override
            public void execute(SearchFeature<FileNode, ResultEntry> service,
                    FileNode file, Callback<ResultEntry> entryCallback) {
                checkSearchable(service);
                
                ((ShellSearchImpl) service).searchWithApproach(
                        (ShellNode) file, copyFilter(filter), params, callback, msCallback, searchApproach);
            }
        }, sourceFiles, callback, false, MonitoringStateFactory.SEARCH, Optional.of(filter));
    }
    
    
    
    
    
    private SearchFilter copyFilter(SearchFilter filter) {
        return FilterCodec.decode(FilterCodec.encode(filter)).clone();
    }
    private MonitoringCallback createMsCallback(Callback<ResultEntry> callback) {
        return new SourceWarningMonitor(callback);
    }
    private void checkSearchable(SearchFeature<FileNode, ResultEntry> searchable) {
        try {
            if(!searchable.getClass().equals(ShellSearchImpl.class)) {
                throw new IllegalArgumentException(MISMATCH_MESSAGE);
            }
        } catch(IllegalArgumentException ex) {
            throw ex;
        }
    }

    
    static abstract class SearchExecuteCallback
    implements RetrievalCallback<SearchFeature<FileNode, ResultEntry>, ResultEntry> {
        @Override
        public SearchFeature<FileNode, ResultEntry> resolveSearchable(DataService service) {
            return (SearchFeature) service.getFeature(SearchFeature.class);
        }
    }
}
