/*
 * Spring configuration that wires four task pipelines, named method, short, reader and worker.
 * Each pipeline pairs a task manager with its own queue and an executor injected by qualifier. The
 * method, short and reader managers share the monitoring task store, and the worker manager uses
 * the supervising store. The reader and worker managers are bounded by one shared fair semaphore.
 * The reader's execution manager is also handed the worker task manager. The package scan also
 * picks up other kernel components, such as KernelBeanExporter, which receive these managers.
 */
package com.lannevan.core.kernel.d;

import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.qualifiers.TaskExecutorType;
import com.lannevan.core.kernel.qualifiers.TaskManagerType;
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

    // Permit count for readerToWorkerThrottler; it is read only when that bean is created, so a
    // later change does not resize an existing semaphore.
    private static int semaphorePermits = 500000000;

    // Executors and stores are injected by field, and the qualifier annotations select one bean of
    // each type or mode.
    @Autowired
    @TaskExecutorBean(type = TaskExecutorType.METHOD)
    private TaskExecutor methodExecutor;

    @Autowired
    @TaskExecutorBean(type = TaskExecutorType.SHORT)
    private TaskExecutor shortExecutor;

    @Autowired
    @TaskExecutorBean(type = TaskExecutorType.READER)
    private TaskExecutor readerExecutor;

    @Autowired
    @TaskExecutorBean(type = TaskExecutorType.WORKER)
    private TaskExecutor workerExecutor;

    @Autowired
    @TaskStoreBean(mode = StorageMode.MONITORING)
    private TaskStore monitoringTaskStore;

    @Autowired
    @TaskStoreBean(mode = StorageMode.SUPERVISING)
    private TaskStore supervisingTaskStore;

    @Bean
    public ExecutionManager methodExecutionManager() {
        // Inside a @Configuration class Spring routes this call to the singleton bean, so the
        // execution manager and the exported METHOD task manager are the same object.
        return new ExecutionManager(methodTaskManager(), methodExecutor);
    }

    @Bean
    @TaskManagerBean(type = TaskManagerType.METHOD)
    public TaskManager methodTaskManager() {
        // fairQueue is not a bean, so each task manager built here gets its own new queue.
        return new QueueTaskManager(fairQueue(), monitoringTaskStore);
    }

    @Bean
    public ExecutionManager shortExecutionManager() {
        return new ExecutionManager(shortTaskManager(), shortExecutor);
    }

    @Bean
    @TaskManagerBean(type = TaskManagerType.SHORT)
    public TaskManager shortTaskManager() {
        return new QueueTaskManager(fairQueue(), monitoringTaskStore);
    }

    @Bean
    public ExecutionManager readerExecutionManager() {
        // Passes the worker task manager as a third argument, the one link shown between the
        // reader and worker pipelines.
        return new NotifyingExecutionManager(readerTaskManager(), readerExecutor, workerTaskManager());
    }

    @Bean
    @TaskManagerBean(type = TaskManagerType.READER)
    public TaskManager readerTaskManager() {
        // readerToWorkerThrottler resolves to one singleton, so the reader and worker managers
        // share the same permits.
        return new BoundTaskManager(fairQueue(), monitoringTaskStore, readerToWorkerThrottler());
    }

    @Bean
    public ExecutionManager workerExecutionManager() {
        return new ExecutionManager(workerTaskManager(), workerExecutor);
    }

    @Bean
    @TaskManagerBean(type = TaskManagerType.WORKER)
    public TaskManager workerTaskManager() {
        final boolean flag = KernelBeanExporter.flag;
        final BoundTaskManager manager = new BoundTaskManager(fairQueue(), supervisingTaskStore, readerToWorkerThrottler());
        if (AbstractTask.flag) {
            KernelBeanExporter.flag = !flag;
        }
        return manager;
    }

    // Private and without @Bean, so it is not shared and is never cached by Spring.
    private KeyedQueueStore<ManagedTask> fairQueue() {
        return new FairDelayedQueue<>();
    }

    @Bean
    public Semaphore readerToWorkerThrottler() {
        // Fair mode gives waiting threads permits in arrival order.
        return new Semaphore(semaphorePermits, true);
    }

}
