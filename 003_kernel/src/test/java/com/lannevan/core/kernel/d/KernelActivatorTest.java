/*
 * Starts the kernel activator with no bundle context, checks that the exporter singleton then
 * holds each expected bean, and proves that the method task manager runs a submitted task. Stop
 * sits in a finally block, so a failing assertion still shuts the activator down.
 */
package com.lannevan.core.kernel.d;

import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.task.BaseTask;
import com.lannevan.core.kernel.task.ResultCollector;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The kernel bundle's start: its activator builds the Spring context, the exporter hands the beans on,
 * and a task submitted to the method task manager is run by its executor.
 */
public class KernelActivatorTest {

    @Test
    public void startExportsTheBeansAndATaskSubmittedToTheMethodManagerRuns() throws Exception {
        KernelActivator activator = new KernelActivator();
        // The same null context goes to stop in the finally block.
        activator.start(null);
        try {
            KernelBeanExporter exporter = KernelBeanExporter.getInstance();
            assertNotNull(exporter.asyncTemplate);
            assertNotNull(exporter.hostLoadManager);
            assertNotNull(exporter.progressTracker);
            assertNotNull(exporter.cleanupExecutor);
            assertNotNull(exporter.shortTaskManager);
            assertNotNull(exporter.readerTaskManager);
            assertNotNull(exporter.workerTaskManager);

            // The task's begin counts this down. If the task never runs, await returns false after
            // ten seconds, so the test fails instead of hanging.
            CountDownLatch ran = new CountDownLatch(1);
            exporter.methodTaskManager.submit(new BaseTask(new ResultCollector<Object>(new UuidKey())) {
                @Override
                public void begin() {
                    ran.countDown();
                }
            });
            assertTrue(ran.await(10, TimeUnit.SECONDS));
        } finally {
            activator.stop(null);
        }
    }
}
