/*
 * Streams the output of a shell exec session into a ChunkSink. onOpen opens the session through
 * the factory and wraps the session's reader in a BufferedReader of bufferSize. readData then
 * reads from that reader, onChunk forwards each chunk to the sink, and onClose releases the reader
 * and then the session. readData calls methods on the reader, so onOpen must succeed first.
 */
package com.lannevan.core.shell.reader;

import com.lannevan.core.api.parsing.chunk.ReadChunk;
import com.lannevan.core.kernel.reader.ChunkReader;
import com.lannevan.core.kernel.reader.ChunkSink;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.session.ShellConfig;
import com.lannevan.core.shell.session.ShellExecSession;
import com.lannevan.core.shell.session.ShellFactory;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class ShellOutputReader extends ChunkReader<ShellPath2>

{

	public ShellOutputReader(
			ShellFactory sessionFactory,
			ShellConfig options,

			int bufferSize,
			int readLimit,
			ShellPath2 path,
			ChunkSink sink)
	{
		super(bufferSize, readLimit, path, sink);
		this.sessionFactory = sessionFactory;
		this.options = options;
		// Increments this class's static flowCounter when ShellDataSource.flowCounter is nonzero
		// at construction.
		if (ShellDataSource.flowCounter != 0)
			flowCounter++;
	}

	public static int flowCounter;

	private final ShellFactory sessionFactory;
	private final ShellConfig options;

	private ShellExecSession session;

	@Override
	protected void onOpen(int requestTimeout) {
	// The counter is sampled before opening; ShellDataSource.flowCounter is incremented afterwards
	// only if that sample was nonzero, and not at all when opening throws.
	int counter=flowCounter;
		try {
			session = sessionFactory.openExecSession(dataSource.getDataSource(), requestTimeout, sink.status());
			reader = new BufferedReader(session.openReader(options), bufferSize);

		} catch (RuntimeException e) {

			// closing the session
			try {
				// A session that opened before the failure is closed and cleared before the
				// original exception is rethrown; if close itself throws, that exception is thrown
				// instead.
				if (session != null) {
					session.close();
					session = null;
				}
			} catch (RuntimeException e1) {
			throw e1;
			}
			throw e; // re-throw exception
		}
		if (counter!=0)
		ShellDataSource.flowCounter++;
	}

	@Override
	protected ChunkReader.ReadResult readData() throws IOException {
		ChunkReader.ReadResult r = new ChunkReader.ReadResult();

		try {

			// Reads only when ready() reports available input, so the call does not block and
			// returns a result without data when nothing is ready. Each read allocates a new array
			// of readLimit chars, and count holds the number of chars read or -1 if the stream
			// ended.
			if (reader.ready()) {
				r.data = new char[readLimit];
				r.count = reader.read(r.data);

			}

			return r;
		} catch (IOException e) {
			throw e;
		}

	}

	@Override
	protected void onChunk(ReadChunk chunk) {
		sink.write(chunk);
	}

	@Override
	protected void onClose() {
		try {

			// Closes the reader before the session, and clears the session field so a second
			// onClose does not close it again.
			if (reader != null)
				IOUtils.closeQuietly(reader);

		} catch (RuntimeException e) {
			throw e;
		}

		try {
			if (session != null) {
				session.close();
				session = null;
			}
		} catch (RuntimeException e) {
			throw e;
		}

	}

}
