package com.lannevan.core.local.bean;

import com.lannevan.core.api.annotation.RuntimeTypeMarker;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.d.KernelBeanExporter;
import com.lannevan.core.kernel.qualifiers.TaskManagerBean;
import com.lannevan.core.kernel.qualifiers.TaskManagerType;
import com.lannevan.core.kernel.pool.HostLoadManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Local config for Beans
 *
 */
@RuntimeTypeMarker
@Configuration
@ComponentScan(basePackages = {
        "com.lannevan.core.local"
})
public class LocalBeanConfig {

    @Bean
    public HostLoadManager hostLoadManager() {
        return KernelBeanExporter.getInstance().hostLoadManager;
    }

    /**
     * Task Scheduler used for short tasks.
     *
     * @return short task scheduler
     */
    @Bean
    @TaskManagerBean(type = TaskManagerType.SHORT)
    public TaskManager shortTaskScheduler() {
        return KernelBeanExporter.getInstance().shortTaskManager;
    }

    /**
     * Task Scheduler used for reading tasks.
     *
     * @return read task scheduler
     */
    @Bean
    @TaskManagerBean(type = TaskManagerType.READER)
    public TaskManager readerTaskScheduler() {
        return KernelBeanExporter.getInstance().readerTaskManager;
    }

    /**
     * Task scheduler used for worker tasks.
     *
     * @return worker task scheduler
     */
    @Bean
    @TaskManagerBean(type = TaskManagerType.WORKER)
    public TaskManager workerTaskScheduler() {
        return KernelBeanExporter.getInstance().workerTaskManager;
    }

}
