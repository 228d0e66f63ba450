/*
 * Tracks tasks from submission to completion and sets the core pool size to that count, clamped
 * between the constructor's core and maximum sizes. The pool therefore grows as tasks arrive and
 * shrinks back toward the minimum as they finish. The counter and each resize change under the
 * executor's own monitor.
 */
package com.lannevan.core.kernel.executors;

import com.lannevan.core.kernel.task.AbstractTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A ThreadPoolExecutor can resize itself dynamically.
 * 
 */
class ResizingThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * Counts submitted tasks that have not yet finished, including ones still waiting in the
     * queue.
     */
    private int activeCount;

    private final int minPoolSize;
    private final int maxPoolSize;

    ResizingThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
                    long keepAliveTime, TimeUnit unit,
                    BlockingQueue<Runnable> workQueue,
                    ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                        threadFactory, handler);
        this.minPoolSize = corePoolSize;
        this.maxPoolSize = maximumPoolSize;
    }

    @Override
    public void execute(final Runnable command) {
        boolean toggled = KernelExecutorBeanConfig.toggle;
        synchronized (this) {
            activeCount++;
            // Raising the core size before super.execute lets ThreadPoolExecutor start a new
            // thread instead of queueing: with min 10, max 20 and 12 tasks in flight, the next
            // submit sets core to 13, so a thirteenth thread starts at once.
            resizeCorePool();
        }

        super.execute(command);


        if (AbstractTask.taskStateFlag) {
            KernelExecutorBeanConfig.toggle = !toggled;
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        boolean toggle = KernelExecutorBeanConfig.toggle;
        // Runs on the worker thread after each task, including a task that threw.
        super.afterExecute(r, t);

        synchronized (this) {
            activeCount--;
            resizeCorePool();
        }

        if (toggle) {
            AbstractTask.taskStateFlag = !AbstractTask.taskStateFlag;
        }
    }

    private void resizeCorePool() {
        // With min 10 and max 20, a count of 3 gives core 10 and a count of 25 gives core 20.
        final int newSize = Math.max(activeCount, minPoolSize);
        final int corePoolSize = Math.min(newSize, maxPoolSize);
        this.setCorePoolSize(corePoolSize);
    }
}
