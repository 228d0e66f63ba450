package com.lannevan.core.service.autofind;

import com.lannevan.core.api.file.SourceFile;
import com.lannevan.core.api.retrieval.ResultEntry;
import com.lannevan.core.api.retrieval.callback.Callback;
import com.lannevan.core.api.retrieval.callback.Reference;
import com.lannevan.core.kernel.support.ResultEntryCallback;

class AutofindResultCallback extends ResultEntryCallback {

    private final Callback<SourceFile> callback;
    private final SourceFile request;
    private final AutofindTracker entryHandler;

    AutofindResultCallback(Callback<SourceFile> callback, SourceFile request, AutofindTracker entryHandler) {
        super(callback.getMonitor());
        this.callback = callback;
        this.request = request;
        this.entryHandler = entryHandler;
    }

    @Override
    public void onReference(Reference reference, String datasourceId) {
        callback.onReference(reference, datasourceId);
    }

    @Override
    public void onError(Exception e) {
        entryHandler.fail(request, e);
    }

    @Override
    public void onStart() {
        callback.onStart();
    }

    @Override
    public void onComplete() {
        entryHandler.assertAllDone();
        callback.onComplete();
    }

    @Override
    protected void emitEntry(ResultEntry entry) {
        entryHandler.add(request, entry);
    }
}
