/*
 * Immutable result of one merged run: the joined text, the offset of its first chunk and the run's
 * last RestChunk.
 */
package com.lannevan.core.kernel.chunk;

public class MergedChunk
{
	private final String  text;
	private final long    offset;

	private final RestChunk chunk;

	public MergedChunk(final String text, final long offset, final RestChunk chunk)
	{
		this.text = text;
		this.offset = offset;
		this.chunk = chunk;
	}

	public String getText() { return text; }

	public RestChunk getChunk() { return chunk; }

	public long getOffset() { return offset; }
}
