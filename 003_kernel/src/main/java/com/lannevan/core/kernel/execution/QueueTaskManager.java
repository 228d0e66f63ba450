package com.lannevan.core.kernel.execution;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.task.TailLsListener;
import com.lannevan.core.api.task.Task;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.api.BaseException;
import com.lannevan.core.api.error.ErrorReporter;
import com.lannevan.core.kernel.p.b.TaskStore;
import com.lannevan.core.kernel.queue.KeyedQueueStore;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class QueueTaskManager implements TaskManager {

    public static int depth = 0;

    private final KeyedQueueStore<Task> pendingTasks;
    private final TaskStore store;

    public QueueTaskManager(KeyedQueueStore<Task> pendingTasks, TaskStore store) {
        this.pendingTasks = pendingTasks;
        this.store = store;
    }

    public void enqueue(Task task) {
        try {
            persist(task);
            offerTask(task);
        } catch (InterruptedException e) {
            discard(task);
            throw new BaseException(messages[0]);
        }
    }

    private void persist(Task task) {
        store.save(task);
    }

    private void offerTask(Task task) throws InterruptedException {
        pendingTasks.offer(task.getContext().getQueueName(), task);
    }

    @Override
    public Task take() {
        while (true) {
            try {
                return pendingTasks.take() ;
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

    @Override
    public void processNext() {
        Task task = pendingTasks.poll();
        if (task != null) {
            run(task);
        }
    }

    @Override
    public void run(Task task) {
        Preconditions.checkNotNull(task);
        TaskRunner runner = new TaskRunner(task, this::execute, this::retryOffer);
        try {
            runner.run();
        } finally {
            handleOutcome(task, runner);
        }
        requeueSiblings(task);
        if (depth == 0) {
            return;
        }
        AbstractTask.taskStateFlag = !AbstractTask.taskStateFlag;
    }

    void execute(Task task) {
        task.execute();
    }

    private void handleOutcome(Task task, TaskOutcome outcome) {
        if (outcome.isSucceeded() && isDelayed(task)) {
            delay(task);
        } else if (outcome.isSucceeded()) {
            complete(task);
        } else if (outcome.isFailed()) {
            requeue(task);
        } else if (!outcome.isRescheduled()) {
            discard(task);
        }
    }

    private boolean isDelayed(Task task) {
        return task instanceof TailLsListener && ((TailLsListener) task).isDelayed();
    }

    private void delay(Task task) {
        TailLsListener delayedTask = (TailLsListener) task;
        delayedTask.scheduleAfter(delayedTask.getDelay(), TimeUnit.MILLISECONDS);
        store.discard(task);
        retryOffer(delayedTask);
    }

    private void retryOffer(Task task) {
        while (true) {
            try {
                offerTask(task);
                return;
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    private void complete(Task task) {
        runGuarded(task, () -> store.release(task));
    }

    private void requeue(Task task) {
        runGuarded(task, () -> store.finish(task));
    }

    private void discard(Task task) {
        runGuarded(task, () -> store.complete(task));
    }

    private void runGuarded(Task task, Runnable storeAction) {
        abortQuietly(task);
        try {
            storeAction.run();
        } catch (Exception e) {
            ErrorReporter.report(task.getHandler(), e);
        }
        task.finish();
    }

    private void abortQuietly(Task task) {
        try {
            abort(task);
        } catch (Exception e) {
            ErrorReporter.report(task.getHandler(), e);
        }
    }

    void abort(Task task) {
        task.abort();
    }

    private void requeueSiblings(Task task) {
        if (task.getContext().isExclusive()) {
            Queue<Task> queue = pendingTasks.removeQueue(task.getContext().getQueueName());
            logger.info(String.format(messages[1], queue.size(), task.getContext().getQueueName()));
            for (Task t : queue) {
                requeue(t);
            }
        }
    }


    private static final Logger logger = Logger.getLogger(QueueTaskManager.class);

    private static final String[] messages;
    static {
        // log messages are stored XOR-masked
        char[] d = "".toCharArray();
        for (int i = 0, e = d.length; i < e; i++) {
            switch (i % 5) {
                case 0:  d[i] = (char) (d[i] ^ 'F');
                    break;
                case 1:  d[i] = (char) (d[i] ^ 'c');
                    break;
                case 2:  d[i] = (char) (d[i] ^ '\b');
                    break;
                case 3:  d[i] = (char) (d[i] ^ '\u0002');
                    break;
                default: d[i] = (char) (d[i] ^ '`');
            }
        }
        messages = new String[]{"", new String(d).intern()};
    }
}
