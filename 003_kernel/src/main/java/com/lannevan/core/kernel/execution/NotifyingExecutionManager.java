/*
 * Extends the execution manager so that, after each task is run through the queue, the separately
 * injected task manager is asked to process its next pending task. An exception from either call
 * is logged and swallowed, so the dispatcher keeps going.
 */
package com.lannevan.core.kernel.execution;

import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.task.TaskManager;

import org.apache.log4j.Logger;
import org.springframework.core.task.TaskExecutor;

public class NotifyingExecutionManager extends ExecutionManager {

    private final TaskManager taskManager;

    public NotifyingExecutionManager(TaskManager taskQueue, TaskExecutor executor, TaskManager taskManager) {
        super(taskQueue, executor);
        this.taskManager = taskManager;
    }

    @Override
    protected void runTask(ManagedTask task) {
        try {
            taskQueue.run(task);
            // This runs only if run returned normally, so a task that throws skips processNext.
            taskManager.processNext();
        } catch (Exception e) {
            logger.error(message, e);
        }
    }


    /**
     * The logger is registered under ExecutionManager's category, so its output appears together
     * with the parent's.
     */
    private static final Logger logger = Logger.getLogger(ExecutionManager.class);

    private static final String message;
    static {
        // log message is stored XOR-masked
        char[] d = "".toCharArray();
        for (int i = 0, e = d.length; i < e; i++) {
            switch (i % 5) {
                case 0:  d[i] = (char) (d[i] ^ '\u0019');
                    break;
                case 1:  d[i] = (char) (d[i] ^ '\t');
                    break;
                case 2:  d[i] = (char) (d[i] ^ 'u');
                    break;
                case 3:  d[i] = (char) (d[i] ^ 'K');
                    break;
                default: d[i] = (char) (d[i] ^ 'C');
            }
        }
        message = new String(d).intern();
    }
}
