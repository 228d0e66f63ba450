package com.lannevan.core.api.tail;

import com.lannevan.core.api.meta.FlaggedDescriptor;

/**
 * The lifecycle and position record of one tail task, kept per task so that
 * tailing can be restarted or continued from the stored range and offset.
 * <p>
 * A state starts idle; it becomes spawned when its task is being started,
 * active once the task runs, and ends finished (the task stopped on its own
 * and may be restarted), failed, rotated (the file was replaced), unknown
 * (the position was lost) or terminated (cancelled, for good). The state is
 * shared between the tail task and the listeners which spawn it, so all
 * methods are thread-safe.
 */
public final class TailTaskState {

	/**
	 * The answer of {@link TailTaskState#checkReset(TailOffsetRange, boolean)}:
	 * whether a task with too many empty reads resets its count and goes on.
	 */
	public enum ResetEmptyReads {
		YES, NO
	}

	private enum Status {
		IDLE, SPAWNED, ACTIVE, FINISHED, FAILED, ROTATED, UNKNOWN, TERMINATED
	}

	/**
	 * The delay before a failed task is spawned again, doubled for each
	 * further failure up to {@link #MAX_RETRY_MILLIS}.
	 */
	private static final long RETRY_MILLIS = 1000L;
	private static final long MAX_RETRY_MILLIS = 60000L;

	/**
	 * The context of the work spawned for this state: it tells that work to
	 * stop once the state is terminated. {@link FlaggedDescriptor#isSystem()}
	 * is true once the state is terminated (the work is cancelled);
	 * {@link FlaggedDescriptor#isReadable()} and
	 * {@link FlaggedDescriptor#isWritable()} are true while it is not (the
	 * work may go on and change the state); {@link FlaggedDescriptor#isHidden()} is
	 * false. A state has no name or path of its own.
	 */
	public final FlaggedDescriptor config = new StateContext();

	private final TailOffsetRange range;
	private TailOffsetRange position;
	private long offset;
	private Status status = Status.IDLE;
	private int failures;
	private volatile boolean stale;

	private TailTaskState(TailOffsetRange range, long offset) {
		if (range == null) {
			throw new NullPointerException();
		}
		this.range = range;
		this.position = range;
		this.offset = offset;
	}

	/**
	 * An idle state for a task which is to read {@code range}; its position
	 * is the start of the range.
	 *
	 * @param range the range to read
	 * @return the new state
	 */
	public static TailTaskState of(TailOffsetRange range) {
		return new TailTaskState(range, 0L);
	}

	/**
	 * Same as {@link #of(TailOffsetRange)}.
	 *
	 * @param range the range to read
	 * @return the new state
	 */
	public static TailTaskState create(TailOffsetRange range) {
		return of(range);
	}

	/**
	 * An idle state which continues {@code old} (a state which no longer
	 * runs) with the data appended in {@code append}: its range runs from
	 * what remains of the old range to the end of {@code append}. If the old
	 * range stops before {@code append} starts, the new range is not
	 * continuous: its boundary stays at the end of the old block. The chunk
	 * offset is carried over.
	 *
	 * @param append the range appended to the file
	 * @param old the state to continue
	 * @return the new state
	 */
	public static TailTaskState extend(TailOffsetRange append, TailTaskState old) {
		TailOffsetRange oldRange = old.getRange();
		long oldOffset = old.getOffset();
		if (oldRange.isInitial() || append.isInitial()) {
			return new TailTaskState(append.isInitial() ? oldRange : append, oldOffset);
		}
		// an open old range is known up to where the appended data ends
		boolean oldOpen = oldRange.getEnd() == TailOffsetRange.UNBOUNDED;
		long oldEnd = oldOpen ? Math.max(oldRange.getStart(), append.getEnd()) : oldRange.getEnd();
		long oldBoundary = oldOpen ? oldEnd : oldRange.getBoundary();

		boolean oldFirst = oldRange.getStart() <= append.getStart();
		long firstBoundary = oldFirst ? oldBoundary : append.getBoundary();
		long secondStart = oldFirst ? append.getStart() : oldRange.getStart();
		long secondBoundary = oldFirst ? append.getBoundary() : oldBoundary;

		long start = Math.min(oldRange.getStart(), append.getStart());
		long end = Math.max(oldEnd, append.getEnd());
		long boundary;
		if (firstBoundary >= secondStart) {
			// no gap between the two blocks
			boundary = Math.max(firstBoundary, secondBoundary);
		}
		else {
			boundary = firstBoundary;
		}
		return new TailTaskState(TailOffsetRange.of(start, end, boundary), oldOffset);
	}

	/**
	 * @return the last known position of the task; the start of the range
	 *         until the task reports one
	 */
	public synchronized TailOffsetRange getPosition() {
		return position;
	}

	/**
	 * @param position the position the task has reached
	 */
	public synchronized void setPosition(TailOffsetRange position) {
		if (position == null) {
			throw new NullPointerException();
		}
		this.position = position;
	}

	/**
	 * @return the offset (chunk count) the task has reached
	 */
	public synchronized long getOffset() {
		return offset;
	}

	/**
	 * @param offset the offset (chunk count) the task has reached
	 */
	public synchronized void setOffset(long offset) {
		this.offset = offset;
	}

	/**
	 * The range still to read: the stored range, moved up to the position
	 * the task has reached. After a rotation the new file is read from its
	 * start.
	 *
	 * @return the range to restart or continue from
	 */
	public synchronized TailOffsetRange getRange() {
		if (status == Status.ROTATED) {
			return TailOffsetRange.from(0L);
		}
		if (!position.isKnown() || position.getOffset() <= range.getStart()) {
			return range;
		}
		long reached = position.getOffset();
		if (reached < range.getBoundary() && range.getEnd() != TailOffsetRange.UNBOUNDED) {
			return TailOffsetRange.of(reached, range.getEnd(), range.getBoundary());
		}
		if (reached < range.getEnd() && range.getEnd() != TailOffsetRange.UNBOUNDED) {
			// the contiguous block is done, only the part after the gap remains
			return TailOffsetRange.of(reached, range.getEnd(), reached);
		}
		return TailOffsetRange.from(reached);
	}

	/**
	 * Whether a listing which found the file at {@code size} bytes may
	 * (re)start this state: no task runs for it, it is not terminated and
	 * the file is not shorter than where the range starts.
	 *
	 * @param size the size of the file
	 * @return true if the state accepts the listing
	 */
	public synchronized boolean accepts(long size) {
		if (isRunning() || status == Status.TERMINATED) {
			return false;
		}
		return size >= getRange().getStart();
	}

	/**
	 * @return the delay before the task is spawned again: none, unless it
	 *         failed
	 */
	public synchronized long getCallbackPeriodMillis() {
		if (status != Status.FAILED || failures == 0) {
			return 0L;
		}
		long delay = RETRY_MILLIS;
		for (int i = 1; i < failures && delay < MAX_RETRY_MILLIS; i++) {
			delay *= 2L;
		}
		return Math.min(delay, MAX_RETRY_MILLIS);
	}

	/**
	 * @return a one-line summary of the state, for logs
	 */
	public synchronized String getSummary() {
		StringBuilder str = new StringBuilder();
		str.append(status.name());
		str.append(' ').append(range);
		str.append(' ').append(position);
		str.append(' ').append(offset);
		if (stale) {
			str.append(' ').append('*');
		}
		return str.toString();
	}

	/**
	 * @return true if the state was cancelled: its task must stop
	 */
	public synchronized boolean isTerminated() {
		return status == Status.TERMINATED;
	}

	/**
	 * @return true if a task is being spawned or runs for this state
	 */
	public synchronized boolean isRunning() {
		return status == Status.SPAWNED || status == Status.ACTIVE;
	}

	/**
	 * @return true if a task runs or may be restarted for this state
	 */
	public synchronized boolean isAlive() {
		return isRunning() || isRestartable();
	}

	/**
	 * @return true if the task of this state runs
	 */
	public synchronized boolean isActive() {
		return status == Status.ACTIVE;
	}

	/**
	 * @return true if the task of this state is being spawned
	 */
	public synchronized boolean isSpawned() {
		return status == Status.SPAWNED;
	}

	/**
	 * Whether the state changed while its task was being prepared (it ended
	 * in some way), so the task must not be spawned from it.
	 *
	 * @return true if the state is neither idle nor running
	 */
	public synchronized boolean isInconsistent() {
		return status != Status.IDLE && !isRunning();
	}

	/**
	 * @return true if no task runs for this state and a new one may be
	 *         spawned from it
	 */
	public synchronized boolean isRestartable() {
		switch (status) {
			case IDLE:
			case FINISHED:
			case FAILED:
			case ROTATED:
			case UNKNOWN:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Records the position of a running task and decides on its empty reads:
	 * with too many empty reads the count is reset only if the file has grown
	 * past the position recorded before; otherwise the task finishes (a
	 * listing restarts it once the file grows).
	 *
	 * @param position the position the task has reached
	 * @param excessEmptyReads whether the task had too many empty reads
	 * @return whether the task resets its empty reads and goes on
	 */
	public synchronized ResetEmptyReads checkReset(TailOffsetRange position, boolean excessEmptyReads) {
		TailOffsetRange previous = this.position;
		setPosition(position);
		if (!excessEmptyReads) {
			return ResetEmptyReads.YES;
		}
		boolean grown = position.isKnown()
				&& (!previous.isKnown() || position.getOffset() > previous.getOffset());
		if (grown) {
			return ResetEmptyReads.YES;
		}
		move(Status.FINISHED);
		return ResetEmptyReads.NO;
	}

	/**
	 * The file was replaced: the task stops, a restart reads the new file
	 * from its start.
	 */
	public synchronized void markRotated() {
		move(Status.ROTATED);
	}

	/**
	 * The position of the task was lost: the task stops.
	 */
	public synchronized void markUnknown() {
		move(Status.UNKNOWN);
	}

	/**
	 * The task of this state is being spawned.
	 */
	public synchronized void markSpawned() {
		move(Status.SPAWNED);
	}

	/**
	 * The task of this state failed.
	 */
	public synchronized void markFailed() {
		if (move(Status.FAILED)) {
			failures++;
		}
	}

	/**
	 * The spawn is complete: the task has been handed over and runs.
	 */
	public synchronized void finish() {
		if (status == Status.IDLE || status == Status.SPAWNED) {
			status = Status.ACTIVE;
		}
	}

	/**
	 * The task stopped: unless terminated the state becomes restartable.
	 */
	public synchronized void deactivate() {
		if (isRunning()) {
			status = Status.FINISHED;
		}
	}

	/**
	 * Returns the state to idle (e.g. after an interrupted spawn) so that it
	 * may be spawned again; a terminated state stays terminated.
	 */
	public synchronized void reset() {
		move(Status.IDLE);
	}

	/**
	 * Terminates the state for good: its task stops at its next poll and any
	 * work spawned for it is told to stop.
	 */
	public synchronized void cancel() {
		status = Status.TERMINATED;
	}

	/**
	 * @return true if the task was missing from the last listing
	 */
	public boolean isStale() {
		return stale;
	}

	/**
	 * Marks the task as missing from the last listing.
	 */
	public void markStale() {
		stale = true;
	}

	/**
	 * The task was found again by a listing.
	 */
	public void clearStale() {
		stale = false;
	}

	@Override
	public String toString() {
		return getSummary();
	}

	/**
	 * Moves to {@code next} unless terminated.
	 */
	private boolean move(Status next) {
		if (status == Status.TERMINATED) {
			return false;
		}
		status = next;
		return true;
	}

	/**
	 * The live view of this state given as {@link TailTaskState#config}.
	 */
	private final class StateContext implements FlaggedDescriptor {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public String getPath() {
			return null;
		}

		@Override
		public boolean isHidden() {
			return false;
		}

		@Override
		public boolean isReadable() {
			return !isTerminated();
		}

		@Override
		public boolean isWritable() {
			return !isTerminated();
		}

		@Override
		public boolean isSystem() {
			return isTerminated();
		}
	}
}
