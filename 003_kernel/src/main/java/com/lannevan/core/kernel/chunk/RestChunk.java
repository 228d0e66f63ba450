package com.lannevan.core.kernel.chunk;

import com.lannevan.core.api.parsing.chunk.ReadChunk;

import java.nio.charset.Charset;

/**
 * A piece of a read chunk that is not a whole entry: the head of a chunk (the text before its first entry
 * delimiter, which closes the entry begun in an earlier chunk) or its tail (the text after the last delimiter,
 * which opens an entry that later chunks complete). Pieces are ordered by their place in the stream: the head of a
 * chunk comes before its tail, and both come after the pieces of the chunks read before.
 */
public class RestChunk implements Comparable<RestChunk>
{
	private final String  text;
	private final long    offset;
	private final long    index;
	private final boolean opening;
	private final boolean first;
	private final boolean last;
	private final Charset charset;

	private RestChunk(final String text, final long offset, final long index, final boolean opening,
			final boolean first, final boolean last, final Charset charset)
	{
		this.text = text;
		this.offset = offset;
		this.index = index;
		this.opening = opening;
		this.first = first;
		this.last = last;
		this.charset = charset;
	}

	// FACTORIES

	/** The head of a chunk: it closes the entry the earlier chunks opened. */
	public static RestChunk create(final String text, final ReadChunk chunk)
	{
		return new RestChunk(text, chunk.getPosition(), chunk.getIndex(), false,
				chunk.isFirstChunk(), chunk.isLastChunk(), chunk.getCharset());
	}

	/** The tail of a chunk, starting at the given offset of the stream: it opens an entry. */
	public static RestChunk createWithOffset(final String text, final ReadChunk chunk, final long offset)
	{
		return new RestChunk(text, offset, chunk.getIndex(), true,
				chunk.isFirstChunk(), chunk.isLastChunk(), chunk.getCharset());
	}

	/** The tail of the final chunk: the entry it opens ends with it. */
	public static RestChunk createTerminal(final String text, final ReadChunk chunk)
	{
		return new RestChunk(text, chunk.getPosition(), chunk.getIndex(), true,
				chunk.isFirstChunk(), true, chunk.getCharset());
	}

	/**
	 * @return the sequence a tail of the given chunk has
	 */
	static long openingSequence(final ReadChunk chunk)
	{
		return chunk.getIndex()*2 + 1;
	}

	/**
	 * @return this opening piece continued by text of the given (next) chunk, which then is its source chunk
	 */
	RestChunk extend(final String more, final ReadChunk chunk)
	{
		return new RestChunk(text + more, offset, chunk.getIndex(), true,
				first, chunk.isLastChunk(), chunk.getCharset());
	}

	// PUBLIC

	public String getText() { return text; }

	public long getOffset() { return offset; }

	/** @return place of the piece in the stream; the pieces of one entry have consecutive sequences */
	public long getSequence() { return index*2 + (opening ? 1 : 0); }

	public boolean isFirst() { return first; }

	public boolean isLast() { return last; }

	/** @return true if the piece starts an entry */
	public boolean isOpening() { return opening; }

	/** @return true if the piece ends an entry at an entry delimiter */
	public boolean isClosing() { return !opening; }

	/** @return true if the entry this piece is part of ended at a delimiter rather than at the end of the stream */
	public boolean isDelimited() { return isClosing(); }

	public long getSourceId() { return index; }

	public long getLastIndex() { return index; }

	public Charset getSourceCharset() { return charset; }

	@Override
	public int compareTo(final RestChunk other)
	{
		return Long.compare(getSequence(), other.getSequence());
	}

	@Override
	public boolean equals(final Object obj)
	{
		return obj instanceof RestChunk && ((RestChunk)obj).getSequence() == getSequence();
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(getSequence());
	}
}
