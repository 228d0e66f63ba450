/*
 * Swaps the pool built by ElasticTaskExecutor for a SemaphoreThreadPoolExecutor with the same
 * sizes, keep-alive and queue. A submitting thread then waits once maxPoolSize tasks are running
 * or queued.
 */
package com.lannevan.core.kernel.executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

class BlockingElasticTaskExecutor extends ElasticTaskExecutor {
    private static final long serialVersionUID = 1L;

    @Override
    ExecutorService createExecutor(ThreadFactory threadFactory,
                    RejectedExecutionHandler rejectedExecutionHandler) {
        // queueCapacity is this class's mirrored field, which setQueueCapacity keeps in step with
        // Spring's setting.
        return new SemaphoreThreadPoolExecutor(getCorePoolSize(),
                        getMaxPoolSize(), getKeepAliveSeconds(), TimeUnit.SECONDS,
                        createQueue(queueCapacity), threadFactory,
                        rejectedExecutionHandler);
    }
}
