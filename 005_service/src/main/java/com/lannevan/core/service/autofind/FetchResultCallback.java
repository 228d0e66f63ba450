package com.lannevan.core.service.autofind;

import com.lannevan.core.api.result.EntryAggregator;
import com.lannevan.core.api.file.SourceFile;
import com.lannevan.core.api.retrieval.ResultEntry;
import com.lannevan.core.api.retrieval.callback.Callback;
import com.lannevan.core.api.retrieval.callback.Reference;
import com.lannevan.core.kernel.support.ResultEntryCallback;

public class FetchResultCallback extends ResultEntryCallback {

    private final SourceFile request;
    private final Callback<EntryAggregator> callback;
    private final EntryAggregator fetchResult;

    public FetchResultCallback(EntryAggregator fetchResult, SourceFile request, Callback<EntryAggregator> callback) {
        super(callback.getMonitor());
        this.fetchResult = fetchResult;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        this.callback.onStart();
    }

    @Override
    public void onComplete() {
        this.callback.onResult(this.fetchResult);
        this.callback.onComplete();
    }

    @Override
    public void onError(Exception e) {
        this.callback.onError(e);
    }

    @Override
    public void onReference(Reference reference, String datasourceId) {
        this.callback.onReference(reference, datasourceId);
    }

    @Override
    protected void emitEntry(ResultEntry entry) {
        fetchResult.add(request, entry);
    }
}
