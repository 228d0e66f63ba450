package com.lannevan.core.kernel.util;

import com.lannevan.core.api.task.Task;
import com.lannevan.core.kernel.task.ResultCollector;

/**
 * Task runner.
 * Executes a Task and hands it to a collector.
 */
public class TaskRunner {

    public static int executionCount;

    /**
     * Executes a Task.
     * @param task
     *   A Task
     * @param collector
     *   Collector that receives the task
     */
    public static <T> void execute(final Task task, final ResultCollector<T> collector) {
        task.prepare();
        task.start();
        collector.awaitCompletion(task);
    }
}
