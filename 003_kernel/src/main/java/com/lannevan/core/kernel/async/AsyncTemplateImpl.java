package com.lannevan.core.kernel.async;

import com.lannevan.core.api.async.AsyncCallback;
import com.lannevan.core.api.async.AsyncExecutionException;
import com.lannevan.core.api.async.AsyncTemplate;
import com.lannevan.core.api.async.TaskTimeoutException;
import com.lannevan.core.api.config.Config;
import com.lannevan.core.kernel.executor.qualifiers.ExecutorType;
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
public class AsyncTemplateImpl implements AsyncTemplate {

	/** The async callable executor. */
	@Autowired
	@TaskExecutorBean(type = ExecutorType.ASYNC_CALLABLE)
	private TaskExecutor asyncCallableExecutor;

	/** The async cancellable executor. */
	@Autowired
	@TaskExecutorBean(type = ExecutorType.ASYNC_CANCELLABLE)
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
	public <T> T executeTask(FutureTask<T> task, Config config, AsyncCallback<T> callback) {
		asyncCallableExecutor.execute(task);
		return awaitResult(task, config, callback);
	}

	/* (non-Javadoc)
	 * @see com.lannevan.core.api.async.AsyncTemplate#executeTaskWithoutCallback(java.util.concurrent.FutureTask, com.lannevan.core.api.config.Config)
	 */
	@Override
	public <T> T executeTaskWithoutCallback(FutureTask<T> task, Config config) {
		return executeTask(task, config, null);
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
	private <T> T awaitResult(FutureTask<T> task, Config config, AsyncCallback<T> callback) {
		try {
			return pollResult(task, config, callback);
		} catch (ExecutionException ex) {
			if (ex.getCause() == null) {
				throw new AsyncExecutionException(ex);
			}
			if (ex.getCause() instanceof RuntimeException) {
				throw (RuntimeException) ex.getCause();
			}
			throw new AsyncExecutionException(ex.getCause());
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
	private <T> T pollResult(FutureTask<T> task, Config config, AsyncCallback<T> callback)
			throws ExecutionException {
		do {
			try {
				if (config.isExpired()) {
					if (callback != null) {
						scheduleCallback(task, callback);
					}
					throw new TaskTimeoutException(timeoutMessage);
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
	private <T> void scheduleCallback(FutureTask<T> task, AsyncCallback<T> callback) {
		Runnable finalizeTask = () -> {
			try {
				do {
					try {
						callback.onResult(task.get());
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
