package com.lannevan.core.kernel.execution;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.scheduling.Expirable;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.error.ErrorReporter;
import com.lannevan.core.kernel.p.b.TaskStore;
import com.lannevan.core.kernel.queue.KeyedQueueStore;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class QueueTaskManager implements TaskManager {

    public static int depth = 0;

    private final KeyedQueueStore<ManagedTask> pendingTasks;
    private final TaskStore store;

    public QueueTaskManager(KeyedQueueStore<ManagedTask> pendingTasks, TaskStore store) {
        this.pendingTasks = pendingTasks;
        this.store = store;
    }

    @Override
    public void submit(ManagedTask task) {
        try {
            persist(task);
            offerTask(task);
        } catch (InterruptedException e) {
            discard(task);
            throw new ApiException(messages[0]);
        }
    }

    private void persist(ManagedTask task) {
        store.save(task);
    }

    private void offerTask(ManagedTask task) throws InterruptedException {
        pendingTasks.offer(task.getConfig().getName(), task);
    }

    @Override
    public ManagedTask take() {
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
        ManagedTask task = pendingTasks.poll();
        if (task != null) {
            run(task);
        }
    }

    @Override
    public void run(ManagedTask task) {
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

    void execute(ManagedTask task) {
        task.begin();
    }

    private void handleOutcome(ManagedTask task, TaskOutcome outcome) {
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

    private boolean isDelayed(ManagedTask task) {
        return task instanceof Expirable && ((Expirable) task).isExpired();
    }

    private void delay(ManagedTask task) {
        Expirable delayedTask = (Expirable) task;
        delayedTask.setDelay(delayedTask.getRemaining(), TimeUnit.MILLISECONDS);
        store.discard(task);
        retryOffer(delayedTask);
    }

    private void retryOffer(ManagedTask task) {
        while (true) {
            try {
                offerTask(task);
                return;
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    private void complete(ManagedTask task) {
        runGuarded(task, () -> store.release(task));
    }

    private void requeue(ManagedTask task) {
        runGuarded(task, () -> store.finish(task));
    }

    private void discard(ManagedTask task) {
        runGuarded(task, () -> store.complete(task));
    }

    private void runGuarded(ManagedTask task, Runnable storeAction) {
        abortQuietly(task);
        try {
            storeAction.run();
        } catch (Exception e) {
            ErrorReporter.report(task.getSource(), e);
        }
        task.end();
    }

    private void abortQuietly(ManagedTask task) {
        try {
            abort(task);
        } catch (Exception e) {
            ErrorReporter.report(task.getSource(), e);
        }
    }

    void abort(ManagedTask task) {
        task.stop();
    }

    private void requeueSiblings(ManagedTask task) {
        if (task.getConfig().isExclusive()) {
            Queue<ManagedTask> queue = pendingTasks.removeQueue(task.getConfig().getName());
            logger.info(String.format(messages[1], queue.size(), task.getConfig().getName()));
            for (ManagedTask t : queue) {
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
