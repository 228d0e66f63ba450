/*
 * Buffers read chunks as RestChunk objects in a sorted set and keeps a running size estimate of
 * two bytes per text character, throwing a TaggedException when it passes MAX_SIZE_BYTES. The
 * append methods differ only in which RestChunk factory builds the chunk, and each ends in store.
 * merge hands the whole set to a new MergeHandler and then releases every chunk it reports as
 * merged, so chunks not yet merged stay for a later call. Every change to the set and the byte
 * count happens while holding the lock on chunks.
 */
package com.lannevan.core.kernel.chunk;

import com.lannevan.core.api.TaggedException;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.parsing.chunk.ReadChunk;

import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class ChunkBuffer
{
	// PRIVATE

	private static final long   MAX_SIZE_MB = 25;
	/**
	 * Decimal megabytes: 25 * 1000 * 1000 = 25,000,000 bytes.
	 */
	private static final long   MAX_SIZE_BYTES = MAX_SIZE_MB*1000*1000;
	/**
	 * Kept in RestChunk's natural order, which is the order MergeHandler walks when grouping.
	 */
	private final TreeSet<RestChunk> chunks       = new TreeSet<RestChunk>();
	private final EntryHeader   config;
	private long                totalBytes     = 0;

	// INITIALIZATION

	public ChunkBuffer(final EntryHeader config)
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

	/**
	 * Adds text without any delimiter to the open piece of the preceding chunk, which then reaches up to the
	 * given chunk; without such a piece the text opens a new one.
	 */
	public void appendToLast(final String label, final ReadChunk chunk)
	{
		synchronized(chunks)
		{
			final RestChunk last = chunks.isEmpty() ? null : chunks.last();
			// Extends only when the last stored chunk is an opening one and its sequence is
			// exactly two below the new chunk's opening sequence, e.g. 4 and 6; otherwise the text
			// becomes a new chunk.
			if (last != null && last.isOpening() && last.getSequence() + 2 == RestChunk.openingSequence(chunk))
			{
				// Removes the old piece and subtracts its size before the extended piece is
				// stored, so its text is not counted twice and both versions are not kept.
				release(new TreeSet<RestChunk>(Collections.singleton(last)));
				store(last.extend(label, chunk));
			}
			else
			{
				// The new piece starts at the chunk's own position.
				store(RestChunk.createWithOffset(label, chunk, chunk.getPosition()));
			}
		}
	}

	void store(final RestChunk chunk)
	{
		synchronized(chunks)
		{
			// Two bytes per char, e.g. 1,000 characters add 2,000; the check runs before add, so a
			// chunk that pushes the total past the limit is not added.
			totalBytes = totalBytes + chunk.getText().length()*2;
			checkSize();
			chunks.add(chunk);
		}
	}

	private static final String messageTemplate = "";

	private void checkSize()
	{
		if (totalBytes > MAX_SIZE_BYTES)
		{ throw new TaggedException(String.format(messageTemplate, MAX_SIZE_MB, config.getName())); }
	}

	public List<MergedChunk> merge()
	{
		final MergeHandler handler = new MergeHandler();

		synchronized(chunks)
		{
			final List<MergedChunk> merges = handler.mergeChunks(chunks);
			// Only chunks inside completed groups are removed; the rest wait for more chunks.
			release(handler.getMerged());
			return merges;
		}
	}

	/**
	 * Subtracts each chunk's size and then removes the chunks; callers hold the lock on chunks.
	 */
	private void release(final SortedSet<RestChunk> set)
	{
		for(final RestChunk c:set)
		{ totalBytes = totalBytes - c.getText().length()*2; }
		chunks.removeAll(set);
	}
}
