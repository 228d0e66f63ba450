package com.lannevan.core.kernel.chunk;

import com.lannevan.core.api.CoreException;
import com.lannevan.core.api.read.chunk.ReadChunk;
import com.lannevan.core.api.tail.TailTask;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class ChunkBuffer
{
	// PRIVATE

	private static final long   MAX_SIZE_MB = 25;
	private static final long   MAX_SIZE_BYTES = MAX_SIZE_MB*1000*1000;
	private final TreeSet<RestChunk> chunks       = new TreeSet<RestChunk>();
	private final TailTask      config;
	private long                totalBytes     = 0;

	// INITIALIZATION

	public ChunkBuffer(final TailTask config)
	{
		this.config = config;
	}

	// PUBLIC

	public void append(final String label, final ReadChunk chunk)
	{
		store(RestChunk.create(label, chunk));
	}

	public void appendWithOffset(final String label, final ReadChunk chunk, final long offset)
	{
		store(RestChunk.createWithOffset(label, chunk, offset));
	}


	public void appendTerminal(final String label, final ReadChunk chunk)
	{
		store(RestChunk.createTerminal(label, chunk));
	}

	void store(final RestChunk chunk)
	{
		synchronized(chunks)
		{
			totalBytes = totalBytes + chunk.getText().length()*2;
			checkSize();
			chunks.add(chunk);
		}
	}

	private static final String messageTemplate = "";

	private void checkSize()
	{
		if (totalBytes > MAX_SIZE_BYTES)
		{ throw new CoreException(String.format(messageTemplate, MAX_SIZE_MB, config.getName())); }
	}

	public List<MergedChunk> merge()
	{
		final MergeHandler handler = new MergeHandler();

		synchronized(chunks)
		{
			final List<MergedChunk> merges = handler.mergeChunks(chunks);
			release(handler.getMerged());
			return merges;
		}
	}

	private void release(final SortedSet<RestChunk> set)
	{
		for(final RestChunk c:set)
		{ totalBytes = totalBytes - c.getText().length()*2; }
		chunks.removeAll(set);
	}
}
