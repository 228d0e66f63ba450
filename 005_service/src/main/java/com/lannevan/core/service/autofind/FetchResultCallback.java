/*
 * Stores each loaded entry into a ContentCache under its request path and, on close, hands that
 * cache to the wrapped callback before closing it; errors, logging and flushing are forwarded
 * unchanged.
 */
package com.lannevan.core.service.autofind;

import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.results.ContentCache;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.autofind.OnceResultHandler;

public class FetchResultCallback extends OnceResultHandler {

    private final FileSystemPath request;
    private final ValueLogger<ContentCache> callback;
    private final ContentCache fetchResult;

    public FetchResultCallback(ContentCache fetchResult, FileSystemPath request, ValueLogger<ContentCache> callback) {
        super(callback.getContext());
        this.fetchResult = fetchResult;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void flush() {
        this.callback.flush();
    }

    @Override
    public void close() {
        this.callback.accept(this.fetchResult);
        this.callback.close();
    }

    @Override
    public void error(Exception e) {
        this.callback.error(e);
    }

    @Override
    public void log(Severity severity, String message) {
        this.callback.log(severity, message);
    }

    @Override
    protected void handle(ResultEntry entry) {
        fetchResult.put(request, entry);
    }
}
