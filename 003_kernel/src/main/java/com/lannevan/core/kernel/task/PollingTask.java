package com.lannevan.core.kernel.task;

import com.lannevan.core.api.entry.log.LifecycleSink;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.scheduling.Expirable;

/**
 * A task that polls: each run calls {@link #poll()}, and the task manager offers it again after
 * {@link #getIntervalMillis()} as long as {@link #shouldContinue()}.
 */
public abstract class PollingTask extends AbstractTask implements Expirable {

    protected PollingTask(final FlaggedDescriptor context, final LifecycleSink handler) {
        super(context, handler);
    }

    public abstract void poll();

    public abstract long getIntervalMillis();

    public abstract boolean shouldContinue();

    @Override
    public void begin() {
        poll();
    }

    @Override
    public long getRemaining() {
        return getIntervalMillis();
    }

    @Override
    public boolean isExpired() {
        return shouldContinue();
    }
}
