/*
 * Holds the data source, script loader, connection pool and task executor shared by the shell exec
 * classes, and runs a follow-up script for a session in the background. ShellExecutable calls
 * executeAsync when a channel that should wait for exit is closed before it finishes. The task
 * borrows a pooled exec session, runs the loaded script with the session id as its input, and
 * checks the result against a value formatted from that id. Failures stay inside the task:
 * ApiException is logged and other exceptions are dropped.
 */
package com.lannevan.core.shell.exec;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.connection.ShellConnectionPool;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellConfig;
import com.lannevan.core.shell.session.ShellExecSession;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.core.task.TaskExecutor;

public class ShellExecutor {

	private static final Logger LOG = Logger.getLogger(ShellExecutor.class);

	private static final String EXIT_SCRIPT_NAME = decode("");
	private static final String VARIABLE_FORMAT = decode("");
	private static final String VARIABLE_NAME = decode("");
	private static final String EXIT_SCRIPT_ERROR_MESSAGE = decode("");
	private static final String SCRIPT_SUFFIX = decode("");

	private final TaskExecutor taskExecutor;
	private final ShellConnectionPool connectionPool;
	private final ShellDataSource dataSource;
	private final ShellScriptLoader scriptLoader;

	public ShellExecutor(TaskExecutor taskExecutor, ShellConnectionPool connectionPool, ShellDataSource dataSource,
			ShellScriptLoader scriptLoader) {
		this.taskExecutor = taskExecutor;
		this.connectionPool = connectionPool;
		this.dataSource = dataSource;
		this.scriptLoader = scriptLoader;
	}

	void executeAsync(String sessionId) {
		// Hands the work to the TaskExecutor, so closing the original channel does not wait for
		// the follow-up run.
		taskExecutor.execute(() -> {
			runCommand(sessionId);
		});
	}

	private void runCommand(String sessionId) {
		// try-with-resources closes the session whether the script succeeds or throws.
		try (ShellExecSession session = connectionPool.acquire(ShellExecSession.class, 20000)) {

			String exitSentinelScript = scriptLoader.getScript(EXIT_SCRIPT_NAME) + SCRIPT_SUFFIX;

			// waitForExit is false, so if this run passes through ShellExecutable.closeChannel it
			// schedules no further follow-up.
			session.executeConfigWithTimeout(
							ShellConfig.builder().command(exitSentinelScript).waitForExit(false).input(sessionId + "\n")
									.build(),
							15, TimeUnit.SECONDS)
						.checkSucceeded(VARIABLE_NAME, String.format(VARIABLE_FORMAT, sessionId));
		} catch (ApiException e) {
			LOG.info(EXIT_SCRIPT_ERROR_MESSAGE, e);
		} catch (Exception e) {
			// ignored
		}
	}

	public ShellDataSource getDataSource() {
		return dataSource;
	}

	public ShellScriptLoader getScriptLoader() {
		return scriptLoader;
	}

	/** Reverses the XOR applied to the string constants of this class. */
	private static String decode(String encoded) {
		// Each character is XORed with one of five keys, picked by its index modulo 5, and the
		// result is interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 55;
				break;
			case 1:
				key = 100;
				break;
			case 2:
				key = 9;
				break;
			case 3:
				key = 99;
				break;
			default:
				key = 85;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
