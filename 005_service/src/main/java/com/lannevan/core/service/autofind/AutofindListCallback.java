/*
 * Lets a path-level ValueLogger act as the logger of a task typed on a list of entry headers;
 * logging, flushing and closing go straight to the wrapped callback, and the constructor reuses
 * that callback's context.
 */
package com.lannevan.core.service.autofind;

import com.lannevan.core.api.entry.log.DefaultLogger;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.kernel.autofind.AutofindErrors;

import java.util.List;

class AutofindListCallback extends DefaultLogger<List<EntryHeader>> {

    private static final String message = "";
    private final FileSystemPath filePath;
    private final ValueLogger<FileSystemPath> callback;

    AutofindListCallback(FileSystemPath filePath, ValueLogger<FileSystemPath> callback) {
        super(callback.getContext());
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void log(Severity severity, String message) {
        callback.log(severity, message);
    }

    @Override
    public void error(Exception e) {
        AutofindErrors.recordFailure(filePath, e);
        callback.accept(filePath);
    }

    @Override
    public void flush() {
        callback.flush();
    }

    @Override
    public void close() {
        callback.close();
    }

    @Override
    public void accept(List<EntryHeader> result) {
        // Not expected to be called.
        assert false : message;
    }
}
