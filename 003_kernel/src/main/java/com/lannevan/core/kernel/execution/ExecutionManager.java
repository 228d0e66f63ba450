/*
 * Dispatches queued tasks on a Spring TaskExecutor. Once the bean is initialised, start submits an
 * endless loop to the executor. The loop blocks on the task manager for the next task and hands
 * each task to the executor as a separate job. Each job runs its task through the same task
 * manager. Errors in dispatch or in a run are logged and the loop continues. Subclasses override
 * runTask to add work after each run.
 */
package com.lannevan.core.kernel.execution;

import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.task.TaskManager;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.task.TaskExecutor;

public class ExecutionManager implements InitializingBean {

    protected final TaskManager taskQueue;
    protected final TaskExecutor executor;

    public ExecutionManager(TaskManager taskQueue, TaskExecutor executor) {
        this.taskQueue = taskQueue;
        this.executor = executor;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        start();
    }

    public void start() {
        executor.execute(() -> {
            while (true) {
                try {
                    ManagedTask task = taskQueue.take();
                    executor.execute(()-> runTask(task));
                } catch (Exception e) {
                    logger.error(messages[1], e);
                }
            }
        });
    }

    protected void runTask(ManagedTask task) {
        try {
            taskQueue.run(task);
        } catch (Exception e) {
            logger.error(messages[0], e);
        }
    }

    private static final Logger logger = Logger.getLogger(ExecutionManager.class);

    private static final String[] messages;
    static {
        // log messages are stored XOR-masked
        char[] d = "".toCharArray();
        for (int i = 0, e = d.length; i < e; i++) {
            switch (i % 5) {
                case 0:  d[i] = (char) (d[i] ^ 'L');
                    break;
                case 1:  d[i] = (char) (d[i] ^ 'S');
                    break;
                case 2:  d[i] = (char) (d[i] ^ 'v');
                    break;
                case 3:  d[i] = (char) (d[i] ^ '&');
                    break;
                default: d[i] = (char) (d[i] ^ '\u0017');
            }
        }
        messages = new String[]{"", new String(d).intern()};
    }
}
