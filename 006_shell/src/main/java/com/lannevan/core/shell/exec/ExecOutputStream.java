/*
 * Adapts an exec channel to an InputStream over its stdout that keeps going until the remote
 * command finishes, copying whatever stderr holds into an in-memory buffer on every read.
 * available reports 1 once the channel has finished, so a caller polling available goes on to read
 * and receives -1. read returns 0 rather than -1 while the channel is still running, and close
 * hands off to the owner's close handler.
 */
package com.lannevan.core.shell.exec;

import com.google.common.base.Optional;
import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.OptionalContextException;
import com.lannevan.core.api.model.EntryHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class ExecOutputStream extends InputStream {
	private final ExecChannel channel;
	private final InputStream stdout;
	private final InputStream stderr;
	private final ShellExecutable.CloseHandler closeHandler;
	private final ByteArrayOutputStream buffer;
	private final Optional<EntryHeader> context;

	ExecOutputStream(ExecChannel channel, ShellExecutable.CloseHandler closeHandler, Optional<EntryHeader> context) {
		this.channel = channel;
		this.stdout = channel.getStdout();
		this.stderr = channel.getStderr();
		this.closeHandler = closeHandler;
		buffer = new ByteArrayOutputStream();
		this.context = context;
	}

	@Override
	public void close() throws IOException {
		closeHandler.close();
	}

	// copies whatever stderr currently holds into the buffer
	private void drain() {
		try {
			byte[] buf = new byte[4096];
			while (stderr.available() > 0) {
				int len = stderr.read(buf);
				if (len > 0) {
					buffer.write(buf, 0, len);
				}
			}
		} catch (IOException e) {
			throw OptionalContextException.create(e, context);
		}
	}

	public byte[] getOutput() {
		return buffer.toByteArray();
	}

	@Override
	public int available() throws IOException {
		int len = stdout.available();
		if (len > 0) {
			return len;
		}
		return channel.isFinished() ? 1 : 0;
	}

	public boolean isSucceeded() {
		return channel.isSucceeded();
	}

	@Override
	public int read() throws IOException {
		byte[] buffer = { -1 };
		int read = 0;
		// Repeats past 0-byte reads, so the single-byte read spins until it gets a byte or end of
		// stream.
		while (read == 0) {
			read = read(buffer, 0, buffer.length);
		}
		return read == -1 ? -1 : buffer[0] & 0xFF;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		drain();
		try {
			int read = stdout.read(buffer, offset, length);
			if (read == -1) {
				if (channel.isFinished()) {
					// Data still waiting after the channel finished is returned on a later call,
					// so 0 here means try again. Only an empty stream ends with -1, after one last
					// drain of stderr.
					if (stdout.available() > 0) {
						return 0;
					}
					drain();
					return -1;
				} else {
					return 0;
				}
			}
			return read;
		} catch (IOException e) {
			throw new ApiException(e.getMessage(), e);
		}
	}
}
