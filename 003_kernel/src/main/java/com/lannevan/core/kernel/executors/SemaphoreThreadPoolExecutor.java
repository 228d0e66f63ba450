/*
 * Adds back-pressure to the resizing pool: execute takes a permit before it submits a task and
 * afterExecute returns it once the task is done. Together with the counting in the superclass,
 * this lets at most maximumPoolSize tasks be in flight at once.
 */
package com.lannevan.core.kernel.executors;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Adds a semaphore to a ThreadPoolExecutor, so that no more than the number of
 * threads can be added. Surplus tasks block the calling thread.
 * 
 */
class SemaphoreThreadPoolExecutor extends ResizingThreadPoolExecutor {
    private final Semaphore semaphore;


    SemaphoreThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
                    long keepAliveTime, TimeUnit unit,
                    BlockingQueue<Runnable> workQueue,
                    ThreadFactory threadFactory,
                    RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                        threadFactory, handler);
        // One permit per maximum thread, for example 9 for the worker pool.
        this.semaphore = new Semaphore(maximumPoolSize);
    }

    @Override
    public void execute(final Runnable command) {
        // The wait ignores interrupts; an interrupt that arrives meanwhile stays set on the thread
        // after it returns.
        semaphore.acquireUninterruptibly();
        super.execute(command);
    }

    @Override
    protected void afterExecute(final Runnable r, final Throwable t) {
        try {
            super.afterExecute(r, t);
        } finally {
            // The finally block returns the permit even if the superclass hook throws.
            semaphore.release();
        }
    }
}
