/*
 * Presents a running command's standard output as an InputStream. Each read takes bytes from the
 * channel's stdout, then logs at debug level whatever stderr bytes are already available. The
 * first close calls the close handler, and later closes do nothing.
 */
package com.lannevan.core.shell.exec;

import com.google.common.base.Optional;
import com.lannevan.core.api.OptionalContextException;
import com.lannevan.core.api.model.EntryHeader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/** The standard output of a running command as a stream; closing it closes the command's channel. */
public class ExecProcess extends InputStream {

	private static final Logger LOG = Logger.getLogger(ExecProcess.class);

	private final ExecChannel channel;
	private final InputStream stdout;
	private final InputStream stderr;
	private final ShellExecutable.CloseHandler closeHandler;
	private final Optional<EntryHeader> context;
	private boolean closed = false;

	ExecProcess(ExecChannel channel, ShellExecutable.CloseHandler closeHandler, Optional<EntryHeader> context) {
		this.channel = channel;
		this.stdout = channel.getStdout();
		this.stderr = channel.getStderr();
		this.closeHandler = closeHandler;
		this.context = context;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int read;
		// Repeats while the block read returns 0, so the single-byte read yields only a byte value
		// or -1.
		do {
			read = read(one, 0, 1);
		} while (read == 0);
		// Masks the byte to 0..255 as InputStream.read requires; without it byte 0xFF would come
		// back as -1 and look like end of stream.
		return read == -1 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		try {
			int read = stdout.read(buffer, offset, length);
			drainErrors();
			return read;
		} catch (IOException e) {
			// Any IOException, including one from draining stderr, goes to
			// OptionalContextException.create with the optional context, and what that returns is
			// thrown.
			throw OptionalContextException.create(e, context);
		}
	}

	@Override
	public int available() throws IOException {
		return stdout.available();
	}

	// logs whatever the command wrote to stderr so far
	private void drainErrors() throws IOException {
		if (stderr.available() <= 0) {
			return;
		}
		byte[] buf = new byte[4096];
		StringBuilder text = new StringBuilder();
		while (stderr.available() > 0) {
			int len = stderr.read(buf);
			if (len <= 0) {
				break;
			}
			text.append(new String(buf, 0, len));
		}
		LOG.debug(text.toString());
	}

	public boolean isFinished() {
		return channel.isFinished();
	}

	@Override
	public void close() throws IOException {
		if (!closed) {
			closed = true;
			closeHandler.close();
		}
	}
}
