package com.lannevan.core.service.b;

import com.lannevan.core.api.annotation.ModuleConfiguration;
import com.lannevan.core.api.progress.ProgressTracker;
import com.lannevan.core.api.data.service.DataService;
import com.lannevan.core.api.task.TaskScheduler;
import com.lannevan.core.kernel.config.KernelBeanExporter;
import com.lannevan.core.kernel.config.annotation.DataServiceBean;
import com.lannevan.core.kernel.config.annotation.DataServiceType;
import com.lannevan.core.kernel.config.annotation.TaskManagerBean;
import com.lannevan.core.kernel.config.annotation.TaskType;
import com.lannevan.core.local.config.LocalBeanExporter;
import com.lannevan.core.shell.resource.ShellResourceFactory;
import com.lannevan.core.shell.config.ShellBeanExporter;
import com.lannevan.core.shell.spring.annotation.ShellResourceFactoryBean;
import com.lannevan.core.shell.spring.annotation.ShellResourceFactoryType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@ModuleConfiguration
@Configuration
@ComponentScan(basePackages = { "com.lannevan.core.service" })
public class ServiceBeanConfig {
    /* KERNEL beans */
    @Bean
    public ProgressTracker progressTracker() {
        return KernelBeanExporter.getInstance().progressTracker;
    }

    @Bean
    @TaskManagerBean(type = TaskType.METHOD)
    public TaskScheduler methodTaskScheduler() {
        return KernelBeanExporter.getInstance().taskScheduler;
    }

    /* API data services beans */
    @Bean
    @DataServiceBean(type = DataServiceType.LOCAL)
    public DataService localDataService() {
        return LocalBeanExporter.getBean(DataService.class);
    }

    @Bean
    @DataServiceBean(type = DataServiceType.SHELL)
    public DataService shellDataService() {
        return ShellBeanExporter.getInstance().getDataService();
    }

    /* SHELL beans */
    @Bean
    @ShellResourceFactoryBean(type = ShellResourceFactoryType.LOAD_AWARE_DETECTING)
    public ShellResourceFactory shellResourceFactory() {
        return ShellBeanExporter.getInstance().getResourceFactory();
    }
}
