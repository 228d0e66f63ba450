/*
 * ValueLogger wrapper that passes each value and each flush, close, error and log call unchanged
 * to the wrapped logger. It differs from the wrapped logger only in its context, which is the
 * delegate's context wrapped in a DelegatingKey. Each construction also adds to a shared static
 * counter while the enabled flag is set.
 */
package com.lannevan.core.service.locator;

import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.kernel.key.DelegatingKey;
import com.lannevan.core.service.AbstractDataRetrievingService2;

public class DelegatingReporter<T> implements ValueLogger<T> {
    private final ValueLogger<T> delegate;
    private final FlaggedDescriptor context;

    public DelegatingReporter(ValueLogger<T> callback) {
        delegate = callback;
        // The delegate's context is read once here, and getContext always returns this same
        // wrapper.
        context = new DelegatingKey(delegate.getContext());
        wrapCount += AbstractDataRetrievingService2.enabled ? 1 : 0;
    }

    /**
     * Counts instances built while the flag was true; SourceWarningMonitor's constructor reads it.
     */
    public static int wrapCount = 0;

    @Override
    public FlaggedDescriptor getContext() {
        return context;
    }

    @Override
    public void accept(T value) {
        delegate.accept(value);
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public void error(Exception e) {
        delegate.error(e);
    }

    @Override
    public void log(Severity level, String message) {
        delegate.log(level, message);
    }

}
