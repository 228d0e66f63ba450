/*
 * Holds per-category monitoring figures: atomic lifecycle counters, two concurrent sets of entry
 * keys, and a pair of byte totals. The counters and sets are public and are changed directly by
 * the monitoring states, while the byte totals are written only through the setters and read only
 * through getSizeStatus or toString. Byte writes and getSizeStatus share one lock, so a snapshot
 * never mixes values from two different setSizes calls.
 */
package com.lannevan.core.kernel.monitoring.state;

import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MonitoringStateStatistic {

	/**
	 * Wall-clock milliseconds taken at construction and fixed for the object's lifetime.
	 */
	public final long startTime;

	public final AtomicInteger startedCount;

	public final AtomicInteger completedCount;

	public final AtomicInteger failedCount;

	public final AtomicInteger abortedCount;

	/**
	 * Sorted, thread-safe sets; adding a key that is already present leaves a single entry.
	 */
	public final ConcurrentSkipListSet<String> activeKeys;

	public final ConcurrentSkipListSet<String> settledKeys;

	/**
	 * Guards the two byte totals as a pair; each AtomicLong is atomic on its own but not
	 * consistent with the other without this lock.
	 */
	private final Object lock;

	private final AtomicLong cacheBytes;

	private final AtomicLong indexBytes;

	public MonitoringStateStatistic() {
		this.startTime = System.currentTimeMillis();
		this.startedCount = new AtomicInteger();
		this.completedCount = new AtomicInteger();
		this.failedCount = new AtomicInteger();
		this.abortedCount = new AtomicInteger();
		this.activeKeys = new ConcurrentSkipListSet<>();
		this.settledKeys = new ConcurrentSkipListSet<>();
		this.lock = new Object();
		this.cacheBytes = new AtomicLong();
		this.indexBytes = new AtomicLong();
	}

	public int getStartedCount() {
		return startedCount.get();
	}

	/**
	 * Sum of completed, failed and aborted; for example 3 + 1 + 2 gives 6. The three reads are
	 * separate, so under concurrent updates the sum can mix before and after values.
	 */
	public int getTerminatedCount() {
		return completedCount.get() + failedCount.get() + abortedCount.get();
	}

	/**
	 * Like the terminated count but without aborted tasks; with 3, 1 and 2 it gives 4.
	 */
	public int getFinishedCount() {
		return completedCount.get() + failedCount.get();
	}

	/**
	 * Both totals are read under the lock so they come from the same update.
	 */
	public SizeStatus getSizeStatus() {
		synchronized (lock) {
			return new SizeStatus(cacheBytes.get(), indexBytes.get());
		}
	}

	/**
	 * Immutable snapshot; the private constructor means only getSizeStatus creates it.
	 */
	public static final class SizeStatus {

		public final long cacheBytes;

		public final long indexBytes;

		private SizeStatus(long cacheBytes, long indexBytes) {
			this.cacheBytes = cacheBytes;
			this.indexBytes = indexBytes;
		}

	}

	public void setSizes(long cacheBytes, long indexBytes) {
		synchronized (lock) {
			this.cacheBytes.set(cacheBytes);
			this.indexBytes.set(indexBytes);
		}
	}

	/**
	 * Takes the same lock so this write cannot fall between the two reads of a snapshot or the two
	 * writes of setSizes.
	 */
	public void setCacheBytes(long cacheBytes) {
		synchronized (lock) {
			this.cacheBytes.set(cacheBytes);
		}
	}

	public void setIndexBytes(long indexBytes) {
		synchronized (lock) {
			this.indexBytes.set(indexBytes);
		}
	}

	@Override
	public String toString() {
		// Field names come from the labels table by index, so the index used here decides which
		// label each figure is printed under.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append(labels[2], startedCount.get())
				.append(labels[0], completedCount.get()).append(labels[7], failedCount.get())
				.append(labels[5], abortedCount.get()).append(labels[1], this.activeKeys.size())
				.append(labels[6], this.settledKeys.size()).append(labels[4], indexBytes.get())
				.append(labels[3], cacheBytes.get()).build();
	}

	/**
	 * Filled once by the static initializer below; toString indexes up to 7, so it needs eight
	 * entries.
	 */
	private static final String[] labels;

	static {
		// the labels are stored masked and unmasked once when the class is loaded
		String[] masked = { "", "", "", "", "", "", "", "" };
		labels = new String[masked.length];
		for (int index = 0; index < masked.length; index++) {
			labels[index] = unmask(masked[index]);
		}
	}

	/**
	 * XORs each character with one of five fixed values chosen by its position modulo 5, so
	 * positions 0, 5 and 10 share the first value, then interns the result. Because XOR undoes
	 * itself, applying the same masks twice returns the input.
	 */
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int position = 0; position < chars.length; position++) {
			int mask;
			switch (position % 5) {
			case 0:
				mask = 66;
				break;
			case 1:
				mask = 125;
				break;
			case 2:
				mask = 60;
				break;
			case 3:
				mask = 43;
				break;
			default:
				mask = 56;
				break;
			}
			chars[position] = (char) (chars[position] ^ mask);
		}
		return new String(chars).intern();
	}

}
