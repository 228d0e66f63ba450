/*
 * Reads text from a stream in two ways. readAvailable takes only the bytes that are already
 * available and stops at the first empty check. readWithTimeout keeps reading for up to one second
 * or until the stream ends. Both decode the collected bytes with the given encoding and turn IO
 * failures into context exceptions.
 */
package com.lannevan.core.shell.exec;

import com.google.common.base.Optional;
import com.lannevan.core.api.OptionalContextException;
import com.lannevan.core.api.model.EntryHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

class OutputReader {

	private static final Logger LOG = Logger.getLogger(OutputReader.class);
	private static final int MAX_WAIT_MS = 1000;

	private final Optional<EntryHeader> context;

	OutputReader(Optional<EntryHeader> context) {
		this.context = context;
	}

	String readAvailable(InputStream out, String encoding) {
		try {
			ByteArrayOutputStream builder = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			do {
				if (out.available() > 0) {
					int read = out.read(buffer);
					if (read > 0) {
						builder.write(buffer, 0, read);
					}
				} else {
					break;
				}
			} while (true);
			return builder.toString(encoding);
		} catch (IOException e) {
			throw OptionalContextException.create(e, context);
		}
	}

	String readWithTimeout(InputStream out, String encoding) {
		try {
			ByteArrayOutputStream builder = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			long startTime = System.currentTimeMillis();
			do {
				int read = out.read(buffer);
				if (read > 0) {
					builder.write(buffer, 0, read);
				} else {
					try {
						if (read == 0) {
							// Sleeps only on a 0-byte read, such as ExecOutputStream returns while
							// the channel runs; a -1 read goes straight on to the exit check.
							Thread.sleep(80);
						}
					} catch (InterruptedException e) {
						LOG.debug(e);
					}
				}
				// Ends once more than MAX_WAIT_MS has passed since the start, even in the middle
				// of output, or when the stream is at its end with nothing available.
				if ((System.currentTimeMillis() - startTime) > MAX_WAIT_MS || (out.available() <= 0 && read < 0)) {
					break;
				}
			} while (true);
			return builder.toString(encoding);
		} catch (IOException e) {
			throw OptionalContextException.create(e, context);
		}
	}
}
