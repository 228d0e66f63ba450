/*
 * Runs one configured command on an exec channel and collects its result. start sends the command.
 * waitFor then polls an ExecOutputStream, gathering stdout until end of stream and stderr through
 * the stream's buffer, and builds a result from the exit code and both outputs. The stream's close
 * handler and the finally block both route to closeChannel, which may ask the executor to run a
 * follow-up for the session before it disconnects the channel.
 */
package com.lannevan.core.shell.exec;

import com.jcraft.jsch.JSchException;
import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.OptionalContextException;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.errors.ConnectionErrors;
import com.lannevan.core.shell.session.ShellResultImpl;
import com.lannevan.core.shell.session.ShellConfig;
import com.lannevan.core.shell.session.ShellProcessResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ShellExecutable {

	private static final Logger LOG = Logger.getLogger(ShellExecutable.class);

	private static final String TIMEOUT_MESSAGE = decode("");
	private static final String TRACE_SEPARATOR = decode("");
	private static final String TRACE_PREFIX = decode("");

	private final ExecChannel channel;
	private final ShellConfig command;
	private final ShellExecutor executor;

	public ShellExecutable(ShellExecutor executor, ExecChannel channel, ShellConfig command) {
		this.channel = channel;
		this.command = command;
		this.executor = executor;
	}

	public ShellExecutable start() {
		execute();
		return this;
	}

	public ExecProcess openStream() {
		// The returned process is given closeChannel as its close handler, like the stream that
		// waitFor uses.
		return new ExecProcess(channel, this::closeChannel, command.getOptionalListener());
	}

	private ExecOutputStream openOutputStream() {
		return new ExecOutputStream(channel, this::closeChannel, command.getOptionalListener());
	}

	private void execute() {
		try {
			LOG.trace(new StringBuilder(TRACE_PREFIX).append(command.getSessionId()).append(TRACE_SEPARATOR)
					.append(command.toString()).append("").toString());
			channel.execute(command);
		} catch (JSchException e) {
			throw ConnectionErrors.wrap(e, executor.getDataSource());
		} catch (IOException e) {
			throw OptionalContextException.create(e, command.getOptionalListener());
		}
	}

	public ShellProcessResult waitFor(int timeout, TimeUnit timeUnit) {
		// For example, 30 with SECONDS gives 30000 ms.
		long timeoutMs = TimeUnit.MILLISECONDS.convert(timeout, timeUnit);
		long startTime = System.currentTimeMillis();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[32768];
		ExecOutputStream execStream = openOutputStream();
		try {
			while (true) {
				try {
					// available is 1 once the channel is finished, so a finished stream is read
					// until it returns -1. A read of 0 while the command runs writes nothing.
					if (execStream.available() > 0) {
						int read = execStream.read(buffer);
						if (read == -1) {
							break;
						}
						output.write(buffer, 0, read);
					} else {
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					// ignored
				}
				// a timeout of zero or less waits without limit
				if (timeoutMs > 0 && (System.currentTimeMillis() - startTime) > timeoutMs) {
					// The deadline is checked after every pass, so a timeout throws even while
					// output is still arriving, and the finally block still closes the channel.
					throw new ApiException(TIMEOUT_MESSAGE);
				}
			}
			return ShellResultImpl.builder().exitCode(channel.getExitCode().intValue()).output(output.toByteArray())
					.errorOutput(execStream.getOutput()).finished(this.isFinished()).succeeded(this.isSucceeded())
					.build();
		} catch (IOException e) {
			throw OptionalContextException.create(e.getMessage(), e, command.getOptionalListener());
		} finally {
			try {
				execStream.close();
			} catch (IOException e) {
				throw OptionalContextException.create(e.getMessage(), e, command.getOptionalListener());
			} finally {
				closeChannel();
			}
		}
	}

	public ShellProcessResult waitForever() {
		return waitFor(0, TimeUnit.SECONDS);
	}

	private void closeChannel() {
		// Checked before channel.close, because after close the channel counts as finished and no
		// follow-up would ever be scheduled. A command with waitForExit false never schedules one.
		if (command.isWaitForExit() && !isFinished()) {
			executor.executeAsync(command.getSessionId());
		}
		channel.close();
	}

	private boolean isFinished() {
		return channel.isFinished();
	}

	private boolean isSucceeded() {
		return channel.isSucceeded();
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
				key = 74;
				break;
			case 1:
				key = 110;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 48;
				break;
			default:
				key = 28;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static interface CloseHandler {
		public void close();
	}

}
