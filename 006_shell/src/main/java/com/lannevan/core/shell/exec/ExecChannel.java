/*
 * Wraps one JSch exec channel. open connects the channel and captures its stdout, stderr and stdin
 * streams. execute sets the command and optional input and starts it, and the stream wrappers in
 * this package then poll isFinished and read until done. The exit status is read from the channel
 * once, after it is finished or disconnected, and cached in exitStatus, so getExitCode,
 * isSucceeded and close all see the same value.
 */
package com.lannevan.core.shell.exec;

import com.jcraft.jsch.EnhancedChannelExec;
import com.jcraft.jsch.JSchException;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.session.ShellConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExecChannel {

	private EnhancedChannelExec channel;

	private InputStream stdout;
	private InputStream stderr;
	private OutputStream stdin;

	private ShellDataSource dataSource;

	/**
	 * Set true only after connect returns. close clears it, and from then on isFinished is true.
	 */
	private Boolean connected = false;

	private Integer exitStatus;

	private ExecChannel() {
	}

	public static ExecChannel open(ShellDataSource dataSource, EnhancedChannelExec channel, int connectTimeout)
			throws IOException, JSchException {
		ExecChannel execChannel = new ExecChannel();
		execChannel.dataSource = dataSource;
		execChannel.channel = channel;
		execChannel.stdout = channel.getInputStream();
		execChannel.stderr = channel.getErrStream();
		execChannel.stdin = channel.getOutputStream();
		channel.connect(connectTimeout);
		execChannel.connected = true;

		return execChannel;
	}

	boolean isFinished() {
		return this.isDisconnected() || channel.isClosed();
	}

	Integer getExitCode() {
		this.updateExitStatus();
		// Null means the channel has not finished yet, so a command that is still running reports
		// 0 here.
		if (exitStatus == null) {
			return 0;
		} else {
			// -1 (no status reported) is treated as success
			if (exitStatus.intValue() == -1) {
				return 0;
			}
			return exitStatus;
		}
	}

	boolean isSucceeded() {
		// A command still running counts as succeeded; only a finished one is judged by its exit
		// code.
		return this.isFinished() ? this.getExitCode().intValue() == 0 : true;
	}

	ShellDataSource getDataSource() {
		return dataSource;
	}

	void execute(ShellConfig config) throws JSchException, IOException {
		this.channel.setCommand(config.getCommand());

		if (config.getArguments() != null) {
			ByteArrayInputStream input = new ByteArrayInputStream(config.getStdin());
			channel.setInputStream(input);
		}

		this.channel.execute();
	}

	InputStream getStdout() {
		return stdout;
	}

	InputStream getStderr() {
		return stderr;
	}

	OutputStream getStdin() {
		return stdin;
	}

	public void close() {
		if (connected) {
			// Cleared before updateExitStatus so that isFinished is true and the status is cached
			// from the channel before it disconnects. Once cached, the status is never read from
			// the channel again, and a repeated close does nothing.
			connected = false;
			this.updateExitStatus();
			channel.disconnect();
		}
	}

	private void updateExitStatus() {
		if (exitStatus == null && this.isFinished()) {
			exitStatus = channel.getExitStatus();
		}
	}

	public boolean isDisconnected() {
		return !connected;
	}

}
