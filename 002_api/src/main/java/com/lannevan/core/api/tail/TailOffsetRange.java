package com.lannevan.core.api.tail;

import java.util.Objects;

/**
 * An immutable byte range of a tailed file, which also serves as a tail
 * position.
 * <p>
 * As a range it runs from {@link #getStart()} (inclusive) to
 * {@link #getEnd()} (exclusive); an open range ({@link #from(long)}) has no
 * end and keeps following the file as it grows. {@link #getBoundary()} is the
 * end of the contiguous block that starts at the start; it is the end itself
 * unless the range was merged across a gap.
 * <p>
 * As a position its {@link #getOffset()} is the offset the tail has reached
 * (the range start): reading resumes there. The {@link #initial()} position
 * (also {@link #latest()}) does not know an offset yet: a tail that starts
 * from it begins at the end of the file as found by its first look.
 * <p>
 * A position taken from a look at the file may also carry a marker that
 * identifies the file's content up to the offset (e.g. a checksum, see
 * {@link #ofMarker(long, String)}), and tells whether the file is still the
 * one tailed before ({@link #isSameFile()}) or does not exist
 * ({@link #missing()}).
 */
public final class TailOffsetRange {

	/**
	 * The start (and offset) of a range whose start is not known yet.
	 */
	static final long UNKNOWN = -1L;

	/**
	 * The end (and boundary) of an open range.
	 */
	static final long UNBOUNDED = Long.MAX_VALUE;

	private static final TailOffsetRange INITIAL = new TailOffsetRange(UNKNOWN, UNBOUNDED, UNBOUNDED);

	private final long start;
	private final long end;
	private final long boundary;
	private final String marker;
	private final boolean missing;
	private final boolean replaced;

	private TailOffsetRange(long start, long end, long boundary) {
		this(start, end, boundary, null, false, false);
	}

	private TailOffsetRange(long start, long end, long boundary, String marker, boolean missing, boolean replaced) {
		this.start = start;
		this.end = end;
		this.boundary = boundary;
		this.marker = marker;
		this.missing = missing;
		this.replaced = replaced;
	}

	/**
	 * The position of a tail which has not looked at its file yet.
	 *
	 * @return the initial position
	 */
	public static TailOffsetRange initial() {
		return INITIAL;
	}

	/**
	 * The position found by the first look at a file, which has no earlier
	 * position to be compared with: the offset is the length of the file.
	 *
	 * @param offset the length of the file
	 * @return the position
	 */
	public static TailOffsetRange initial(long offset) {
		return from(offset);
	}

	/**
	 * The position of a tailed file that does not exist. Its offset is 0, so
	 * a file that appears again is read from its start; it is not the same
	 * file as the one tailed before.
	 *
	 * @return the position of a missing file
	 */
	public static TailOffsetRange missing() {
		return new TailOffsetRange(0L, UNBOUNDED, UNBOUNDED, null, true, false);
	}

	/**
	 * The position at {@code offset} in a file that is found to be the file
	 * tailed before, with the marker of its content up to the offset.
	 *
	 * @param offset the offset the tail has reached (the file length)
	 * @param marker identifies the content up to the offset, e.g. a checksum
	 * @return the position
	 */
	public static TailOffsetRange ofMarker(long offset, String marker) {
		if (offset < 0L) {
			return latest();
		}
		return new TailOffsetRange(offset, UNBOUNDED, UNBOUNDED, marker, false, false);
	}

	/**
	 * The position at {@code offset} in a file that is not the file tailed
	 * before: it was replaced or truncated, so it is read again from its
	 * start.
	 *
	 * @param offset the length of the file
	 * @return the position
	 */
	public static TailOffsetRange replaced(long offset) {
		if (offset < 0L) {
			return latest();
		}
		return new TailOffsetRange(offset, UNBOUNDED, UNBOUNDED, null, false, true);
	}

	/**
	 * A range that starts at the end of the file as it is when the tail
	 * starts, i.e. only data written from then on is read.
	 *
	 * @return the range starting at the latest end of the file
	 */
	public static TailOffsetRange latest() {
		return INITIAL;
	}

	/**
	 * An open range from {@code start} on. A negative start means the start
	 * is not known: the range is then {@link #latest()}.
	 *
	 * @param start the first offset to read
	 * @return the open range
	 */
	public static TailOffsetRange from(long start) {
		if (start < 0L) {
			return latest();
		}
		return new TailOffsetRange(start, UNBOUNDED, UNBOUNDED);
	}

	/**
	 * The contiguous range {@code [start, end)}. A negative start means the
	 * start is not known: the range is then {@link #latest()}.
	 *
	 * @param start the first offset to read
	 * @param end the offset after the last one to read
	 * @return the range
	 */
	public static TailOffsetRange of(long start, long end) {
		if (start < 0L) {
			return latest();
		}
		return new TailOffsetRange(start, end, end);
	}

	/**
	 * The range {@code [start, end)} whose contiguous block stops at
	 * {@code boundary}; used to merge ranges.
	 */
	static TailOffsetRange of(long start, long end, long boundary) {
		if (start < 0L) {
			return latest();
		}
		return new TailOffsetRange(start, end, boundary);
	}

	/**
	 * @return the first offset of the range, or -1 if it is not known yet
	 */
	public long getStart() {
		return start;
	}

	/**
	 * @return the offset after the last one of the range, or
	 *         {@link Long#MAX_VALUE} for an open range
	 */
	public long getEnd() {
		return end;
	}

	/**
	 * @return the end of the contiguous block starting at the start, or
	 *         {@link Long#MAX_VALUE} for an open range
	 */
	public long getBoundary() {
		return boundary;
	}

	/**
	 * Whether the range is one contiguous block up to its end.
	 *
	 * @return true for a bounded range without gap, false for a bounded
	 *         range with a gap after its boundary, null for an open range or
	 *         an unknown start
	 */
	public Boolean isContinuous() {
		if (isInitial() || end == UNBOUNDED) {
			return null;
		}
		return boundary >= end;
	}

	/**
	 * @return the offset the tail has reached (the start), or -1 if not known
	 */
	public long getOffset() {
		return start;
	}

	/**
	 * @return true if this is the {@link #initial()} position
	 */
	public boolean isInitial() {
		return start == UNKNOWN;
	}

	/**
	 * @return true if the offset is known
	 */
	public boolean isKnown() {
		return !isInitial();
	}

	/**
	 * @return the marker of the file content up to the offset (see
	 *         {@link #ofMarker(long, String)}), or null if there is none
	 */
	public String getMarker() {
		return marker;
	}

	/**
	 * Whether the file at this position is still the file the tail started
	 * on. A range describes the file it was taken from; a
	 * {@link #replaced(long)} or {@link #missing()} position does not.
	 *
	 * @return true if the offset is known and the file is the same, false for
	 *         a replaced or missing file, null if the offset is not known
	 */
	public Boolean isSameFile() {
		if (!isKnown()) {
			return null;
		}
		return Boolean.valueOf(!replaced && !missing);
	}

	/**
	 * @return true if the position is at the start of the file, so nothing
	 *         precedes it
	 */
	public boolean isEmpty() {
		return isKnown() && start == 0L;
	}

	/**
	 * Whether the position denotes a file that does not exist. A range
	 * always denotes an existing file; only {@link #missing()} does not.
	 *
	 * @return true for the position of a missing file
	 */
	public boolean isMissing() {
		return missing;
	}

	/**
	 * @return true if the range is well formed: an unknown start, or
	 *         {@code 0 <= start <= boundary <= end}
	 */
	public boolean isValid() {
		if (isInitial()) {
			return true;
		}
		return start >= 0L && start <= boundary && boundary <= end;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TailOffsetRange)) {
			return false;
		}
		TailOffsetRange other = (TailOffsetRange) o;
		return start == other.start && end == other.end && boundary == other.boundary
				&& Objects.equals(marker, other.marker) && missing == other.missing && replaced == other.replaced;
	}

	@Override
	public int hashCode() {
		return Objects.hash(start, end, boundary);
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append('[');
		str.append(isInitial() ? "?" : Long.toString(start));
		str.append(", ");
		if (end != UNBOUNDED) {
			str.append(end);
			if (boundary < end) {
				str.append('|').append(boundary);
			}
		}
		str.append(')');
		if (missing) {
			str.append(" missing");
		}
		if (replaced) {
			str.append(" replaced");
		}
		if (marker != null) {
			str.append(" #").append(marker);
		}
		return str.toString();
	}
}
