/*
 * Takes the loaded result of one entry, among several listed for a request, and reports it to a
 * shared AutofindTracker under that entry's path; errors also go to the tracker instead of the
 * wrapped callback, while logging and flushing pass through.
 */
package com.lannevan.core.service.autofind;

import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.autofind.OnceResultHandler;

class AutofindResultCallback extends OnceResultHandler {

    private final ValueLogger<FileSystemPath> callback;
    private final FileSystemPath request;
    private final AutofindTracker entryHandler;

    AutofindResultCallback(ValueLogger<FileSystemPath> callback, FileSystemPath request, AutofindTracker entryHandler) {
        super(callback.getContext());
        this.callback = callback;
        this.request = request;
        this.entryHandler = entryHandler;
    }

    @Override
    public void log(Severity severity, String message) {
        callback.log(severity, message);
    }

    @Override
    public void error(Exception e) {
        entryHandler.recordFailure(request, e);
    }

    @Override
    public void flush() {
        callback.flush();
    }

    @Override
    public void close() {
        entryHandler.assertAllDone();
        callback.close();
    }

    @Override
    protected void handle(ResultEntry entry) {
        entryHandler.recordResult(request, entry);
    }
}
