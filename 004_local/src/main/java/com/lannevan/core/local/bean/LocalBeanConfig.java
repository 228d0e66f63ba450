package com.lannevan.core.local.bean;

import com.lannevan.core.api.annotation.BeanConfigMarker;
import com.lannevan.core.api.task.TaskScheduler;
import com.lannevan.core.kernel.bean.KernelBeanExporter;
import com.lannevan.core.kernel.bean.annotation.TaskManagerBean;
import com.lannevan.core.kernel.bean.annotation.TaskManagerType;
import com.lannevan.core.kernel.host.HostLoadManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Local config for Beans
 *
 */
@BeanConfigMarker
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
    public TaskScheduler shortTaskScheduler() {
        return KernelBeanExporter.getInstance().shortTaskScheduler;
    }

    /**
     * Task Scheduler used for reading tasks.
     *
     * @return read task scheduler
     */
    @Bean
    @TaskManagerBean(type = TaskManagerType.READER)
    public TaskScheduler readerTaskScheduler() {
        return KernelBeanExporter.getInstance().readerTaskScheduler;
    }

    /**
     * Task scheduler used for worker tasks.
     *
     * @return worker task scheduler
     */
    @Bean
    @TaskManagerBean(type = TaskManagerType.WORKER)
    public TaskScheduler workerTaskScheduler() {
        return KernelBeanExporter.getInstance().workerTaskScheduler;
    }

}
