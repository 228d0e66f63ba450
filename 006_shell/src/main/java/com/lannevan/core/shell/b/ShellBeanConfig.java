package com.lannevan.core.shell.b;

import com.lannevan.core.api.annotation.ModuleConfiguration;
import com.lannevan.core.api.async.AsyncTemplate;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.beans.KernelBeanExporter;
import com.lannevan.core.kernel.beans.qualifiers.TaskExecutorBean;
import com.lannevan.core.kernel.beans.qualifiers.TaskExecutorKind;
import com.lannevan.core.kernel.beans.qualifiers.TaskManagerBean;
import com.lannevan.core.kernel.beans.qualifiers.TaskManagerKind;
import com.lannevan.core.kernel.load.HostLoadManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;

@ModuleConfiguration
@Configuration
@ComponentScan(basePackages = "com.lannevan.core.shell")
public class ShellBeanConfig {

	@Bean
	public AsyncTemplate asyncTemplate() {
		return KernelBeanExporter.getInstance().asyncTemplate;
	}

	@Bean
	public HostLoadManager hostLoadManager() {
		return KernelBeanExporter.getInstance().hostLoadManager;
	}
	
	@Bean
	@TaskExecutorBean(value = TaskExecutorKind.CLEANUP)
	public TaskExecutor cleanupExecutor() {
		return KernelBeanExporter.getInstance().cleanupExecutor;
	}
	
	@Bean
	@TaskManagerBean(value = TaskManagerKind.SHORT)
	public TaskManager shortTaskScheduler() {
		return KernelBeanExporter.getInstance().shortTaskScheduler;
	}

	@Bean
	@TaskManagerBean(value = TaskManagerKind.READER)
	public TaskManager readerTaskScheduler() {
		return KernelBeanExporter.getInstance().readerTaskScheduler;
	}
	
	@Bean
	@TaskManagerBean(value = TaskManagerKind.WORKER)
	public TaskManager workerTaskScheduler() {
		return KernelBeanExporter.getInstance().workerTaskScheduler;
	}		

}
