package com.lannevan.core.service;

import com.lannevan.core.api.entry.callback.Callback;
import com.lannevan.core.api.progress.ProgressState;
import com.lannevan.core.api.progress.ProgressTask;
import com.lannevan.core.api.progress.ProgressTracker;
import com.lannevan.core.api.scheduling.TaskScheduler;
import com.lannevan.core.api.service.ProgressService;
import com.lannevan.core.api.tracking.TrackingKey;
import com.lannevan.core.kernel.context.TaskContext;
import com.lannevan.core.kernel.inject.annotation.TaskManagerBean;
import com.lannevan.core.kernel.inject.annotation.TaskType;
import com.lannevan.core.kernel.task.PollingTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProgressServiceImpl implements ProgressService {
    
    
    private static final int DEFAULT_LIMIT = 5;
    @Autowired
    private ProgressTracker progressTracker;
    @Autowired
    @TaskManagerBean(type = TaskType.METHOD)
    private TaskScheduler methodTaskScheduler;

    
    
    @Override
    public void startProgress(Callback<ProgressState> callback) {
        startProgressWithLimit(callback, DEFAULT_LIMIT);
    }
    @Override
    public void startProgressWithLimit(Callback<ProgressState> callback,
            int limit) {
        ProgressTrackerTaskImpl task = new ProgressTrackerTaskImpl(callback, limit);
        methodTaskScheduler.schedule(task);
    }
    
    
    private class ProgressTrackerTaskImpl extends PollingTask implements ProgressTask {
        private final Callback<ProgressState> callback;
        private final int maxPolls;
        private final TrackingKey key;

        private ProgressState progress;
        private int attempts = 0;
        
        public ProgressTrackerTaskImpl(Callback<ProgressState> callback, int maxPolls) {
            super(new TaskContext(), callback);
            boolean skip = AbstractDataRetrievingService.skipAutofind;
            
            this.key = callback.getKey();
            this.callback = callback;
            this.maxPolls = maxPolls;
            if(AbstractDataRetrievingService2.enabled) {
                AbstractDataRetrievingService.skipAutofind = !skip;
            }
        }
        
        @Override
        public void poll() {
            progress = progressTracker.getProgress(key);
            if(progress != null) {
                callback.onResult(progress);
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
                return progress.isInProgress();
            }
            if(attempts > maxPolls) {
                return false;
            }
            return true;
        }
    }
}
