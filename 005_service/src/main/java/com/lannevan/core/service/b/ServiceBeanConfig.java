/*
 * Spring configuration that scans com.lannevan.core.service for components and registers, as beans
 * of this context, objects owned by the kernel, local and shell modules. Each bean method fetches
 * an existing instance from that module's exporter and builds nothing itself, so those exporters
 * must be ready before the activator creates the context. The qualifier annotations let injection
 * points pick the right one of the two DataService beans and the right kind of task manager and
 * shell factory.
 */
package com.lannevan.core.service.b;

import com.lannevan.core.api.annotation.RuntimeTypeMarker;
import com.lannevan.core.api.monitoring.MonitoringStateProvider;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.d.KernelBeanExporter;
import com.lannevan.core.kernel.config.annotation.DataServiceBean;
import com.lannevan.core.kernel.config.annotation.DataServiceKind;
import com.lannevan.core.kernel.qualifiers.TaskManagerBean;
import com.lannevan.core.kernel.qualifiers.TaskManagerType;
import com.lannevan.core.local.bean.LocalBeanExporter;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.b.ShellBeanExporter;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryBean;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@RuntimeTypeMarker
@Configuration
@ComponentScan(basePackages = { "com.lannevan.core.service" })
public class ServiceBeanConfig {
    /* KERNEL beans */
    @Bean
    public MonitoringStateProvider progressTracker() {
        // The kernel exporter's field is returned as it is, so this bean is the kernel's own
        // tracker instance.
        return KernelBeanExporter.getInstance().progressTracker;
    }

    // Injection points that carry the METHOD task manager qualifier receive this bean.
    @Bean
    @TaskManagerBean(type = TaskManagerType.METHOD)
    public TaskManager methodTaskScheduler() {
        return KernelBeanExporter.getInstance().methodTaskManager;
    }

    /* API data services beans */
    @Bean
    @DataServiceBean(type = DataServiceKind.LOCAL)
    public DataService localDataService() {
        // Looked up by type in the local module and qualified LOCAL, so LocatorServiceImpl can
        // tell it apart from the shell DataService.
        return LocalBeanExporter.getBean(DataService.class);
    }

    // This second bean has the same DataService type, so injection points need the SHELL or LOCAL
    // qualifier to choose between the two.
    @Bean
    @DataServiceBean(type = DataServiceKind.SHELL)
    public DataService shellDataService() {
        return ShellBeanExporter.getInstance().getDataService();
    }

    /* SHELL beans */
    @Bean
    @ShellResourceFactoryBean(type = ShellResourceFactoryType.LOAD_AWARE_DETECTING)
    public ShellFactory shellResourceFactory() {
        // The shell exporter's factory is published under the load-aware detecting qualifier.
        return ShellBeanExporter.getInstance().getShellResource();
    }
}
