package com.lannevan.core.kernel.async;

import com.lannevan.core.api.execution.ApiFailure;
import com.lannevan.core.api.execution.ApiFault;
import com.lannevan.core.api.execution.Callback;
import com.lannevan.core.api.execution.TaskRunner;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.kernel.qualifiers.TaskExecutorType;
import com.lannevan.core.kernel.qualifiers.TaskExecutorBean;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Component;

/**
 * The Class AsyncTemplateImpl.
 */
@Component
public class AsyncTemplateImpl implements TaskRunner {

	/** The async callable executor. */
	@Autowired
	@TaskExecutorBean(type = TaskExecutorType.ASYNC_CALLABLE)
	private TaskExecutor asyncCallableExecutor;

	/** The async cancellable executor. */
	@Autowired
	@TaskExecutorBean(type = TaskExecutorType.ASYNC_CANCELLABLE)
	private TaskExecutor asyncCancellableExecutor;
	
	/** The Constant timeoutMessage. */
	private static final String timeoutMessage = decode("");
	
	/**
	 * public constructor.
	 */
	public AsyncTemplateImpl() {
	}
	
	/**
	 * Instantiates a new async template impl.
	 *
	 * @param asyncCallableExecutor the async callable executor
	 * @param asyncCancellableExecutor the async cancellable executor
	 */
	public AsyncTemplateImpl(TaskExecutor asyncCallableExecutor, TaskExecutor asyncCancellableExecutor) {
		this.asyncCallableExecutor = asyncCallableExecutor;
		this.asyncCancellableExecutor = asyncCancellableExecutor;
	}

	/* (non-Javadoc)
	 * @see com.lannevan.core.api.async.AsyncTemplate#executeTask(java.util.concurrent.FutureTask, com.lannevan.core.api.config.Config, com.lannevan.core.api.async.AsyncCallback)
	 */
	@Override
	public <T> T execute(FutureTask<T> task, FlaggedDescriptor config, Callback<T> callback) {
		asyncCallableExecutor.execute(task);
		return awaitResult(task, config, callback);
	}

	/* (non-Javadoc)
	 * @see com.lannevan.core.api.async.AsyncTemplate#executeTaskWithoutCallback(java.util.concurrent.FutureTask, com.lannevan.core.api.config.Config)
	 */
	@Override
	public <T> T execute(FutureTask<T> task, FlaggedDescriptor config) {
		return execute(task, config, null);
	}

	/**
	 * Await result.
	 *
	 * @param <T> the generic type
	 * @param task the task
	 * @param config the config
	 * @param callback the callback
	 * @return the t
	 */
	private <T> T awaitResult(FutureTask<T> task, FlaggedDescriptor config, Callback<T> callback) {
		try {
			return pollResult(task, config, callback);
		} catch (ExecutionException ex) {
			if (ex.getCause() == null) {
				throw new ApiFailure(ex);
			}
			if (ex.getCause() instanceof RuntimeException) {
				throw (RuntimeException) ex.getCause();
			}
			throw new ApiFailure(ex.getCause());
		}
	}

	/**
	 * Poll result.
	 *
	 * @param <T> the generic type
	 * @param task the task
	 * @param config the config
	 * @param callback the callback
	 * @return the t
	 * @throws ExecutionException the execution exception
	 */
	private <T> T pollResult(FutureTask<T> task, FlaggedDescriptor config, Callback<T> callback)
			throws ExecutionException {
		do {
			try {
				if (config.isSystem()) {
					if (callback != null) {
						scheduleCallback(task, callback);
					}
					throw new ApiFault(timeoutMessage);
				}
				return task.get(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException | TimeoutException ex) {
				// ignore
			}
		} while (true);
	}

	/**
	 * Schedule callback.
	 *
	 * @param <T> the generic type
	 * @param task the task
	 * @param callback the callback
	 */
	private <T> void scheduleCallback(FutureTask<T> task, Callback<T> callback) {
		Runnable finalizeTask = () -> {
			try {
				do {
					try {
						callback.accept(task.get());
						return;
					} catch (InterruptedException ex) {
						// ignore
					}
				}
				while (true);
			} catch (ExecutionException ex) {
			}
		};
		asyncCancellableExecutor.execute(finalizeTask);
	}

	/**
	 * Reverses the character masking applied to stored text.
	 *
	 * @param text the masked text
	 * @return the plain text
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 44;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 32;
					break;
				case 3:
					key = 108;
					break;
				default:
					key = 32;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
