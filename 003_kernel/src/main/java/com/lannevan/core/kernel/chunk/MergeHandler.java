/*
 * Walks a sorted set of RestChunks once and joins runs of them into MergedChunks. A run starts at
 * a chunk that is first or opening, takes each next chunk only if its sequence is exactly one
 * higher, and ends at a chunk that is last or closing. On a gap the run collected so far is
 * dropped and the chunk that broke it is tried as a new start. An instance keeps its results and
 * merged set across calls, so each ChunkBuffer.merge uses a fresh one.
 */
package com.lannevan.core.kernel.chunk;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

class MergeHandler
{
	private RestChunk             current = null;
	private final Deque<RestChunk> pending = new LinkedList<RestChunk>();
	private final SortedSet<RestChunk> merged = new TreeSet<RestChunk>();
	private final List<MergedChunk> results = new LinkedList<MergedChunk>();

	/**
	 * E.g. sequences 3 (opening), 4, 5 (closing) give one MergedChunk; 3 (opening), 5 drops 3 and
	 * tries 5 as a start.
	 */
	List<MergedChunk> mergeChunks(final SortedSet<RestChunk> chunks)
	{
		for (final RestChunk chunk : chunks)
		{
			try
			{
				if (hasCurrent())
				{
					append(chunk);
					flushIfFull();
				}
				else
				{
					// A chunk that is neither first nor opening is skipped while no run is open.
					startGroup(chunk);
				}
			}
			catch (final MergeUncontinuosException e)
			{
				// a gap in the sequence drops the group collected so far; the chunk may start the next one
				discardGroup();
				startGroup(chunk);
			}
		}
		// A run still open when the chunks run out is not flushed, and its chunks are not reported
		// as merged.
		return results;
	}

	SortedSet<RestChunk> getMerged() { return merged; }

	private void startGroup(final RestChunk chunk)
	{
		if (isMergeable(chunk))
		{
			push(chunk);
			// A chunk that both starts and ends a run forms a group by itself.
			if (isFull(chunk)) { flushGroup(); }
		}
	}

	private boolean isMergeable(final RestChunk chunk)
	{
		return chunk.isFirst() || chunk.isOpening();
	}

	private void append(final RestChunk chunk) throws MergeUncontinuosException
	{
		checkContinuous(chunk);
		current = chunk;
		pending.add(chunk);
	}

	private void push(final RestChunk chunk) { current = chunk; pending.add(chunk); }

	private boolean hasCurrent() { return current != null; }

	private void flushIfFull()
	{
		if (isFull(current)) { flushGroup(); }
	}

	private boolean isFull(final RestChunk chunk)
	{
		return chunk.isLast() || chunk.isClosing();
	}

	private void discardGroup()
	{
		reset();
	}

	private void checkContinuous(final RestChunk chunk) throws MergeUncontinuosException
	{
		if (!isSequential(chunk)) { throw new MergeUncontinuosException(); }
	}

	private boolean isSequential(final RestChunk chunk) { return chunk.getSequence() == (current.getSequence() + 1); }

	private RestChunk peekLast() { return pending.getLast(); }

	private void flushGroup()
	{
		final StringBuilder b = new StringBuilder();
		for (final RestChunk chunk : pending)
		{
			b.append(chunk.getText());
			// Recorded so ChunkBuffer can release exactly these chunks.
			merged.add(chunk);
		}
		// Offset comes from the run's first chunk; the stored chunk is its last.
		results.add(new MergedChunk(b.toString(), pending.getFirst().getOffset(), peekLast()));
		reset();
	}

	private void reset()
	{
		current = null;
		pending.clear();
	}

	private class MergeUncontinuosException extends Exception
	{
		private static final long serialVersionUID = 1L;
	}
}
