package com.lannevan.core.kernel.util;

import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.kernel.task.ResultCollector;

/**
 * ManagedTask runner.
 * Executes a ManagedTask and hands it to a collector.
 */
public class TaskRunner {

    public static int executionCount;

    /**
     * Executes a ManagedTask.
     * @param task
     *   A ManagedTask
     * @param collector
     *   Collector that receives the task
     */
    public static <T> void execute(final ManagedTask task, final ResultCollector<T> collector) {
        task.prepare();
        task.start();
        collector.awaitCompletion(task);
    }
}
