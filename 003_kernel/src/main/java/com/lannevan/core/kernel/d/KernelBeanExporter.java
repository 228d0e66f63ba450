/*
 * Gathers the kernel's runner, load manager, progress tracker, cleanup executor and four task
 * managers from Spring. It wraps each one in a delegating proxy and publishes them as public final
 * fields. It keeps the constructed bean in a static field, so code outside the Spring context can
 * reach these objects through getInstance once the context has built this component.
 */
package com.lannevan.core.kernel.d;

import com.lannevan.core.api.context.BeanProxies;
import com.lannevan.core.api.execution.TaskRunner;
import com.lannevan.core.api.monitoring.MonitoringStateProvider;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.qualifiers.TaskExecutorType;
import com.lannevan.core.kernel.qualifiers.TaskManagerType;
import com.lannevan.core.kernel.qualifiers.TaskExecutorBean;
import com.lannevan.core.kernel.qualifiers.TaskManagerBean;
import com.lannevan.core.kernel.pool.HostLoadManager;
import com.lannevan.core.kernel.task.AbstractTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class KernelBeanExporter {

    /**
     * Written only at the end of the constructor and never cleared, so after the context closes it
     * still holds the last instance.
     */
    private static KernelBeanExporter instance;

    public final TaskRunner asyncTemplate;
    public final HostLoadManager hostLoadManager;
    public final MonitoringStateProvider progressTracker;
    public final TaskExecutor cleanupExecutor;

    public final TaskManager methodTaskManager;
    public final TaskManager shortTaskManager;
    public final TaskManager readerTaskManager;
    public final TaskManager workerTaskManager;

    public static boolean flag;

    /**
     * Spring calls this once per context, picking each executor and task manager by its qualifier
     * annotation.
     */
    @Autowired
    public KernelBeanExporter(
            final TaskRunner asyncTemplate,
            final HostLoadManager hostLoadManager,
            final MonitoringStateProvider progressTracker,
            @TaskExecutorBean(type = TaskExecutorType.CLEANUP) final TaskExecutor cleanupExecutor,
            @TaskManagerBean(type = TaskManagerType.METHOD) final TaskManager methodTaskManager,
            @TaskManagerBean(type = TaskManagerType.SHORT) final TaskManager shortTaskManager,
            @TaskManagerBean(type = TaskManagerType.READER) final TaskManager readerTaskManager,
            @TaskManagerBean(type = TaskManagerType.WORKER) final TaskManager workerTaskManager) {
        final boolean flag = KernelBeanExporter.flag;

        // Callers receive the BeanProxies wrapper, not the injected bean, and the cast assumes the
        // proxy implements the requested interface.
        this.asyncTemplate = (TaskRunner) BeanProxies.createDelegatingProxy(TaskRunner.class, asyncTemplate);
        this.hostLoadManager = (HostLoadManager) BeanProxies.createDelegatingProxy(HostLoadManager.class, hostLoadManager);
        this.progressTracker = (MonitoringStateProvider) BeanProxies.createDelegatingProxy(MonitoringStateProvider.class, progressTracker);

        this.cleanupExecutor = (TaskExecutor) BeanProxies.createDelegatingProxy(TaskExecutor.class, cleanupExecutor);

        // All four managers are proxied through the TaskManager interface alone, so callers can't
        // reach the concrete manager types through these fields.
        this.methodTaskManager = (TaskManager) BeanProxies.createDelegatingProxy(TaskManager.class, methodTaskManager);
        this.shortTaskManager = (TaskManager) BeanProxies.createDelegatingProxy(TaskManager.class, shortTaskManager);
        this.readerTaskManager = (TaskManager) BeanProxies.createDelegatingProxy(TaskManager.class, readerTaskManager);
        this.workerTaskManager = (TaskManager) BeanProxies.createDelegatingProxy(TaskManager.class, workerTaskManager);

        // Set only after every field is assigned, so a caller that sees a non-null instance also
        // sees all its fields set.
        instance = this;
        if (flag) {
            AbstractTask.flag = !AbstractTask.flag;
        }
    }

    /**
     * Returns null until Spring has constructed this component, e.g. before the kernel bundle has
     * started.
     */
    public static KernelBeanExporter getInstance() {
        return instance;
    }

}
