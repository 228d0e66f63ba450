package com.lannevan.core.kernel.d;

import com.lannevan.core.api.task.ManagedTaskManager;
import com.lannevan.core.api.task.Task;
import com.lannevan.core.kernel.config.qualifiers.ExecutorType;
import com.lannevan.core.kernel.config.qualifiers.ManagerType;
import com.lannevan.core.kernel.qualifiers.StorageMode;
import com.lannevan.core.kernel.qualifiers.TaskExecutorBean;
import com.lannevan.core.kernel.qualifiers.TaskManagerBean;
import com.lannevan.core.kernel.qualifiers.TaskStoreBean;
import com.lannevan.core.kernel.queue.FairDelayedQueue;
import com.lannevan.core.kernel.queue.KeyedQueueStore;
import com.lannevan.core.kernel.task.AbstractTask;
import com.lannevan.core.kernel.execution.BoundTaskManager;
import com.lannevan.core.kernel.execution.ExecutionManager;
import com.lannevan.core.kernel.execution.NotifyingExecutionManager;
import com.lannevan.core.kernel.execution.QueueTaskManager;
import com.lannevan.core.kernel.p.b.TaskStore;

import java.util.concurrent.Semaphore;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;

@Configuration
@ComponentScan(basePackages = { "com.lannevan.core.kernel" })
public class KernelBeanConfig {

    private static int semaphorePermits = 500000000;

    @Autowired
    @TaskExecutorBean(type = ExecutorType.METHOD)
    private TaskExecutor methodExecutor;

    @Autowired
    @TaskExecutorBean(type = ExecutorType.SHORT)
    private TaskExecutor shortExecutor;

    @Autowired
    @TaskExecutorBean(type = ExecutorType.READER)
    private TaskExecutor readerExecutor;

    @Autowired
    @TaskExecutorBean(type = ExecutorType.WORKER)
    private TaskExecutor workerExecutor;

    @Autowired
    @TaskStoreBean(type = StorageMode.MONITORING)
    private TaskStore monitoringTaskStore;

    @Autowired
    @TaskStoreBean(type = StorageMode.SUPERVISING)
    private TaskStore supervisingTaskStore;

    @Bean
    public ExecutionManager methodExecutionManager() {
        return new ExecutionManager(methodTaskManager(), methodExecutor);
    }

    @Bean
    @TaskManagerBean(type = ManagerType.METHOD)
    public ManagedTaskManager methodTaskManager() {
        return new QueueTaskManager(fairQueue(), monitoringTaskStore);
    }

    @Bean
    public ExecutionManager shortExecutionManager() {
        return new ExecutionManager(shortTaskManager(), shortExecutor);
    }

    @Bean
    @TaskManagerBean(type = ManagerType.SHORT)
    public ManagedTaskManager shortTaskManager() {
        return new QueueTaskManager(fairQueue(), monitoringTaskStore);
    }

    @Bean
    public ExecutionManager readerExecutionManager() {
        return new NotifyingExecutionManager(readerTaskManager(), readerExecutor, workerTaskManager());
    }

    @Bean
    @TaskManagerBean(type = ManagerType.READER)
    public ManagedTaskManager readerTaskManager() {
        return new BoundTaskManager(fairQueue(), monitoringTaskStore, readerToWorkerThrottler());
    }

    @Bean
    public ExecutionManager workerExecutionManager() {
        return new ExecutionManager(workerTaskManager(), workerExecutor);
    }

    @Bean
    @TaskManagerBean(type = ManagerType.WORKER)
    public ManagedTaskManager workerTaskManager() {
        final boolean flag = KernelBeanExporter.flag;
        final BoundTaskManager manager = new BoundTaskManager(fairQueue(), supervisingTaskStore, readerToWorkerThrottler());
        if (AbstractTask.flag) {
            KernelBeanExporter.flag = !flag;
        }
        return manager;
    }

    private KeyedQueueStore<Task> fairQueue() {
        return new FairDelayedQueue<>();
    }

    @Bean
    public Semaphore readerToWorkerThrottler() {
        return new Semaphore(semaphorePermits, true);
    }

}
