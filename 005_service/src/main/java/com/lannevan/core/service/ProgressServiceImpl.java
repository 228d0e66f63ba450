/*
 * Polls monitoring counters for a caller's context on the method task manager and pushes each
 * non-null snapshot to the caller's logger. Each request builds a polling task keyed by the
 * logger's context. The task asks the tracker every 250 ms until the counters stop reporting
 * disabled or too many empty polls pass. It also reads the static skipAutofind flag and may flip
 * it, which changes how polls are counted.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.meta.Descriptor;
import com.lannevan.core.api.monitoring.MonitoringCounters;
import com.lannevan.core.api.monitoring.MonitoringStateProvider;
import com.lannevan.core.api.p.ListenerService;
import com.lannevan.core.api.scheduling.ExtendedService;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.qualifiers.TaskManagerBean;
import com.lannevan.core.kernel.qualifiers.TaskManagerType;
import com.lannevan.core.kernel.task.PollingTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProgressServiceImpl implements ListenerService {
    
    
    /**
     * Default cap used by listen: polling stops once more than five polls have counted as
     * attempts.
     */
    private static final int DEFAULT_LIMIT = 5;
    @Autowired
    private MonitoringStateProvider progressTracker;
    @Autowired
    @TaskManagerBean(type = TaskManagerType.METHOD)
    private TaskManager methodTaskScheduler;

    
    
    @Override
    public void listen(ValueLogger<MonitoringCounters> callback) {
        startProgressWithLimit(callback, DEFAULT_LIMIT);
    }
    public void startProgressWithLimit(ValueLogger<MonitoringCounters> callback,
            int limit) {
        ProgressTrackerTaskImpl task = new ProgressTrackerTaskImpl(callback, limit);
        methodTaskScheduler.submit(task);
    }
    
    
    private class ProgressTrackerTaskImpl extends PollingTask implements ExtendedService {
        private final ValueLogger<MonitoringCounters> callback;
        private final int maxPolls;
        private final Descriptor key;

        private MonitoringCounters progress;
        private int attempts = 0;
        
        public ProgressTrackerTaskImpl(ValueLogger<MonitoringCounters> callback, int maxPolls) {
            super(new UuidKey(), callback);
            // Each construction while AbstractDataRetrievingService2.enabled is set inverts the
            // shared static flag, so two tasks built in a row leave it as it was.
            boolean skip = AbstractDataRetrievingService.skipAutofind;
            
            this.key = callback.getContext();
            this.callback = callback;
            this.maxPolls = maxPolls;
            if(AbstractDataRetrievingService2.enabled) {
                AbstractDataRetrievingService.skipAutofind = !skip;
            }
        }
        
        @Override
        public void poll() {
            progress = progressTracker.provideCounters(key);
            if(progress != null) {
                callback.accept(progress);
                // With skipAutofind false a poll that returns counters does not count toward the
                // limit; with it true every poll does.
                if(!AbstractDataRetrievingService.skipAutofind) {
                    return;
                }
            }
            ++attempts;
        }
        
        @Override
        public long getIntervalMillis() {
            return 250L;
        }
        
        @Override
        public boolean shouldContinue() {
            if(progress != null) {
                // Once counters arrive the attempt limit is ignored and polling continues only
                // while they report disabled; a later null snapshot falls back to the limit check.
                return progress.isDisabled();
            }
            if(attempts > maxPolls) {
                return false;
            }
            return true;
        }
    }
}
