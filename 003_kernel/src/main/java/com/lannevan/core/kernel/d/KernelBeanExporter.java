package com.lannevan.core.kernel.d;

import com.lannevan.core.api.beans.TypeGuard;
import com.lannevan.core.api.event.EventBus;
import com.lannevan.core.api.registry.Registry;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.config.qualifiers.ExecutorType;
import com.lannevan.core.kernel.config.qualifiers.ManagerType;
import com.lannevan.core.kernel.qualifiers.TaskExecutorBean;
import com.lannevan.core.kernel.qualifiers.TaskManagerBean;
import com.lannevan.core.kernel.pool.HostLoadManager;
import com.lannevan.core.kernel.task.AbstractTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class KernelBeanExporter {

    private static KernelBeanExporter instance;

    public final EventBus bus;
    public final HostLoadManager hostLoadManager;
    public final Registry registry;
    public final TaskExecutor cleanupExecutor;

    public final TaskManager methodTaskManager;
    public final TaskManager shortTaskManager;
    public final TaskManager readerTaskManager;
    public final TaskManager workerTaskManager;

    public static boolean flag;

    @Autowired
    public KernelBeanExporter(
            final EventBus bus,
            final HostLoadManager hostLoadManager,
            final Registry registry,
            @TaskExecutorBean(type = ExecutorType.CLEANUP) final TaskExecutor cleanupExecutor,
            @TaskManagerBean(type = ManagerType.METHOD) final TaskManager methodTaskManager,
            @TaskManagerBean(type = ManagerType.SHORT) final TaskManager shortTaskManager,
            @TaskManagerBean(type = ManagerType.READER) final TaskManager readerTaskManager,
            @TaskManagerBean(type = ManagerType.WORKER) final TaskManager workerTaskManager) {
        final boolean flag = KernelBeanExporter.flag;

        this.bus = (EventBus) TypeGuard.guard(EventBus.class, bus);
        this.hostLoadManager = (HostLoadManager) TypeGuard.guard(HostLoadManager.class, hostLoadManager);
        this.registry = (Registry) TypeGuard.guard(Registry.class, registry);

        this.cleanupExecutor = (TaskExecutor) TypeGuard.guard(TaskExecutor.class, cleanupExecutor);

        this.methodTaskManager = (TaskManager) TypeGuard.guard(TaskManager.class, methodTaskManager);
        this.shortTaskManager = (TaskManager) TypeGuard.guard(TaskManager.class, shortTaskManager);
        this.readerTaskManager = (TaskManager) TypeGuard.guard(TaskManager.class, readerTaskManager);
        this.workerTaskManager = (TaskManager) TypeGuard.guard(TaskManager.class, workerTaskManager);

        instance = this;
        if (flag) {
            AbstractTask.flag = !AbstractTask.flag;
        }
    }

    public static KernelBeanExporter getInstance() {
        return instance;
    }

}
