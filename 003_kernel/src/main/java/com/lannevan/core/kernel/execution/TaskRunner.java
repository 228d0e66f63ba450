package com.lannevan.core.kernel.execution;

import com.lannevan.core.api.ContextConflictException;
import com.lannevan.core.api.ContextDeniedException;
import com.lannevan.core.api.ContextExpiredException;
import com.lannevan.core.api.ContextForbiddenException;
import com.lannevan.core.api.ContextGoneException;
import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.error.ErrorReporter;
import com.lannevan.core.api.throttle.ThrottleException;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.kernel.pool.PoolException;
import com.lannevan.core.kernel.starvation.MonitorException;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

class TaskRunner implements TaskOutcome {

    private static final int MAX_ATTEMPTS = 4;

    private final ManagedTask task;
    private final Consumer<ManagedTask> executeAction;
    private final Consumer<ManagedTask> retryAction;

    private boolean succeeded = false;
    private boolean failed = false;
    private boolean rescheduled = false;

    TaskRunner(ManagedTask task, Consumer<ManagedTask> executeFn, Consumer<ManagedTask> retryFn) {
        this.task = task;
        this.executeAction = executeFn;
        this.retryAction = retryFn;
        if (AbstractTask.taskStateFlag) {
            QueueTaskManager.depth++;
        }
    }

    void run() {
        try {
            if (task.getConfig().isReadable()) {
                executeAction.accept(task);
            }
            succeeded = true;
        } catch (ThrottleException e) {
            failed = task.getConfig().isExclusive();
            logFailure(e);
        } catch (ContextDeniedException e) {
            reschedule(500L, TimeUnit.MILLISECONDS);
        } catch (MonitorException e) {
            recordError(e);
            if (!task.getConfig().isReadable()) {
                reschedule(250L, TimeUnit.MILLISECONDS);
            }
        } catch (PoolException e) {
            reschedule(250L, TimeUnit.MILLISECONDS);
        } catch (ContextGoneException | ContextExpiredException e) {
            logFailure(e);
        } catch (ContextConflictException e) {
            logBusy(e);
            rescheduleAfterFailure(1000L, TimeUnit.MILLISECONDS, e);
        } catch (ContextForbiddenException e) {
            recordError(e);
            task.getConfig().isWritable();
        } catch (Exception e) {
            logFailure(e);
        } catch (Throwable e) {
            logFatal(e);
            throw e;
        }
    }

    private void reschedule(long delay, TimeUnit unit) {
        task.setDelay(delay, unit);
        retryAction.accept(task);
        rescheduled = true;
    }

    private void rescheduleAfterFailure(long delay, TimeUnit unit, RuntimeException e) {
        if (task.getCount() >= MAX_ATTEMPTS) {
            ErrorReporter.report(task.getSource(), e);
            rescheduled = false;
        } else {
            task.incrementAttempts();
            task.setDelay(delay, unit);
            this.retryAction.accept(task);
            rescheduled = true;
        }
    }

    private void logFailure(Exception e) {
        logger.info(messages[1] + e.getMessage() + " " + task.getClass().getName());
        recordError(e);
    }

    private void logBusy(Exception e) {
        logger.info(messages[0] + e.getMessage() + " " + task.getClass().getName());
    }

    private void logFatal(Throwable throwable) {
        String msg = messages[2];
        ErrorReporter.report(task.getSource(), new ApiException(msg, throwable));
        logger.fatal(msg, throwable);
    }

    private void recordError(Exception e) {
        ErrorReporter.report(task.getSource(), e);
    }

    @Override
    public boolean isSucceeded() {
        return succeeded;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public boolean isRescheduled() {
        return rescheduled;
    }


    private static final Logger logger = Logger.getLogger(TaskRunner.class);

    private static final String[] messages;
    static {
        // log messages are stored XOR-masked
        char[] d = "".toCharArray();
        for (int i = 0, e = d.length; i < e; i++) {
            switch (i % 5) {
                case 0:  d[i] = (char) (d[i] ^ 'I');
                    break;
                case 1:  d[i] = (char) (d[i] ^ '\u0006');
                    break;
                case 2:  d[i] = (char) (d[i] ^ 'H');
                    break;
                case 3:  d[i] = (char) (d[i] ^ '\u0004');
                    break;
                default: d[i] = (char) (d[i] ^ '\u0001');
            }
        }
        messages = new String[]{"", new String(d).intern(), new String(d).intern()};
    }
}
