package com.lannevan.core.service.autofind;

import com.lannevan.core.api.file.FileNode;
import com.lannevan.core.api.file.SourceFile;
import com.lannevan.core.api.retrieval.callback.AbstractCallback;
import com.lannevan.core.api.retrieval.callback.Callback;
import com.lannevan.core.api.retrieval.callback.Reference;
import com.lannevan.core.kernel.support.ExceptionClassifier;

import java.util.List;

class AutofindListCallback extends AbstractCallback<List<FileNode>> {

    private static final String message = "";
    private final SourceFile filePath;
    private final Callback<SourceFile> callback;

    AutofindListCallback(SourceFile filePath, Callback<SourceFile> callback) {
        super(callback.getMonitor());
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void onReference(Reference reference, String datasourceId) {
        callback.onReference(reference, datasourceId);
    }

    @Override
    public void onError(Exception e) {
        ExceptionClassifier.classify(filePath, e);
        callback.onResult(filePath);
    }

    @Override
    public void onStart() {
        callback.onStart();
    }

    @Override
    public void onComplete() {
        callback.onComplete();
    }

    @Override
    public void onResult(List<FileNode> result) {
        // Not expected to be called.
        assert false : message;
    }
}
