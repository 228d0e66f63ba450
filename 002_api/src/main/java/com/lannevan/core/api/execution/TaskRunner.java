package com.lannevan.core.api.execution;

import com.lannevan.core.api.meta.FlaggedDescriptor;

import java.util.concurrent.FutureTask;

/**
 * Defines interface of future task runner.
 * 
 *
 */
public interface TaskRunner {

	/**
	 * Runs given future task.
	 * 
	 * @param future future task to execute.
	 * @param metaFlagsDescriptor descriptor for task execution. 
	 * @return execution result.
	 */
	public <T> T execute(FutureTask<T> future, FlaggedDescriptor metaFlagsDescriptor);
	
	/**
	 * Runs given future task providing callback with execution result.
	 * 
	 * @param future future task to execute.
	 * @param metaFlagsDescriptor descriptor for task execution.
	 * @param resultHandler post-processing hook
	 * @return execution result.
	 */
	public <T> T execute(FutureTask<T> future, FlaggedDescriptor metaFlagsDescriptor, Callback<T> resultHandler);
}
