package com.lannevan.core.service.locator;

import com.lannevan.core.api.context.ExecutionContext;
import com.lannevan.core.api.monitor.report.Callback;
import com.lannevan.core.api.monitor.report.ReportLevel;
import com.lannevan.core.kernel.context.KernelExecutionContext;
import com.lannevan.core.service.AbstractDataRetrievingService2;

public class DelegatingReporter<T> implements Callback<T> {
    private final Callback<T> delegate;
    private final ExecutionContext context;

    public DelegatingReporter(Callback<T> callback) {
        delegate = callback;
        context = new KernelExecutionContext(delegate.getContext());
        wrapCount += AbstractDataRetrievingService2.enabled ? 1 : 0;
    }

    public static int wrapCount = 0;

    @Override
    public ExecutionContext getContext() {
        return context;
    }

    @Override
    public void submit(T dataSource) {
        delegate.submit(dataSource);
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void finish() {
        delegate.finish();
    }

    @Override
    public void fail(Exception e) {
        delegate.fail(e);
    }

    @Override
    public void log(ReportLevel level, String message) {
        delegate.log(level, message);
    }

}
