/*
 * Spring configuration for the shell module: it scans com.lannevan.core.shell for components and
 * republishes a set of kernel objects as beans of this context. Each @Bean method reads a field of
 * the object returned by KernelBeanExporter.getInstance(), so the kernel's exporter has to exist
 * before this context is refreshed. The qualifier annotations on the executor and task manager
 * beans let injection points in the shell package choose among several beans of the same type.
 */
package com.lannevan.core.shell.b;

import com.lannevan.core.api.annotation.RuntimeTypeMarker;
import com.lannevan.core.api.execution.TaskRunner;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.d.KernelBeanExporter;
import com.lannevan.core.kernel.qualifiers.TaskExecutorBean;
import com.lannevan.core.kernel.qualifiers.TaskExecutorType;
import com.lannevan.core.kernel.qualifiers.TaskManagerBean;
import com.lannevan.core.kernel.qualifiers.TaskManagerType;
import com.lannevan.core.kernel.pool.HostLoadManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;

@RuntimeTypeMarker
@Configuration
@ComponentScan(basePackages = "com.lannevan.core.shell")
public class ShellBeanConfig {

	@Bean
	public TaskRunner asyncTemplate() {
		// Returns the kernel's existing object instead of building one, so the shell context and
		// the kernel share that instance.
		return KernelBeanExporter.getInstance().asyncTemplate;
	}

	@Bean
	public HostLoadManager hostLoadManager() {
		return KernelBeanExporter.getInstance().hostLoadManager;
	}
	
	/**
	 * The CLEANUP qualifier is what distinguishes this TaskExecutor from any other executor bean.
	 */
	@Bean
	@TaskExecutorBean(type = TaskExecutorType.CLEANUP)
	public TaskExecutor cleanupExecutor() {
		return KernelBeanExporter.getInstance().cleanupExecutor;
	}
	
	@Bean
	@TaskManagerBean(type = TaskManagerType.SHORT)
	public TaskManager shortTaskScheduler() {
		return KernelBeanExporter.getInstance().shortTaskManager;
	}

	@Bean
	@TaskManagerBean(type = TaskManagerType.READER)
	public TaskManager readerTaskScheduler() {
		return KernelBeanExporter.getInstance().readerTaskManager;
	}
	
	@Bean
	@TaskManagerBean(type = TaskManagerType.WORKER)
	public TaskManager workerTaskScheduler() {
		return KernelBeanExporter.getInstance().workerTaskManager;
	}		

}
