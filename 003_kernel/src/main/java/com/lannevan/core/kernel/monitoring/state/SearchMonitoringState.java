/*
 * Extends the base counting with byte estimates for search work and reports them through a
 * size-based progress tracker. Creating an enabled ChunkReadTask seeds a lower bound from the
 * adjusted size; each EntryProcessTask update can raise the lower or upper bound with its observed
 * maximum; completing a non-cached ChunkReadTask lifts the upper bound to at least the lower one.
 * The running sums of both bounds are written into the secondary statistic's cache and index byte
 * fields.
 */
package com.lannevan.core.kernel.monitoring.state;

import com.lannevan.core.api.monitoring.MonitoringCounters;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.kernel.monitoring.progress.ProgressTrackerFactory;
import com.lannevan.core.kernel.pipeline.read.chunk.ChunkReadTask;
import com.lannevan.core.kernel.pipeline.read.chunk.EntryProcessTask;

class SearchMonitoringState extends BaseMonitoringState {

	/**
	 * Built on secondaryStats, so every byte total lands there whether or not a task is primary.
	 */
	private final SearchBytesCounter bytesCounter;

	public SearchMonitoringState() {
		super();
		this.bytesCounter = new SearchBytesCounter(secondaryStats);
	}

	@Override
	public void onUpdated(ManagedTask task) {
		if (task instanceof EntryProcessTask) {
			EntryProcessTask entry = (EntryProcessTask) task;
			EntryHeader job = entry.getJob();
			long maxValue = entry.getMaxValue();
			bytesCounter.recordSize(job, maxValue);
		}
	}

	@Override
	public void onCreated(ManagedTask task) {
		super.onCreated(task);
		if (task instanceof ChunkReadTask) {
			ChunkReadTask readTask = (ChunkReadTask) task;
			if (readTask.getTask().isEnabled()) {
				bytesCounter.recordSearch(readTask.getTask());
			}
		}
	}

	@Override
	public void onCompleted(ManagedTask task) {
		super.onCompleted(task);
		if (task instanceof ChunkReadTask) {
			ChunkReadTask readTask = (ChunkReadTask) task;
			if (!readTask.isCached()) {
				bytesCounter.recordEnd(readTask.getTask());
			}
		}
	}

	@Override
	public MonitoringCounters getCounters() {
		return ProgressTrackerFactory.sizeBased(primaryStats, secondaryStats, started.get()).track();
	}

	private static class SearchBytesCounter {

		private final MonitoringStateStatistic stats;

		private final WeightedKeyMap<String> upperSizes;

		private final WeightedKeyMap<String> lowerSizes;

		private SearchBytesCounter(MonitoringStateStatistic stats) {
			super();
			this.upperSizes = new WeightedKeyMap<>();
			this.lowerSizes = new WeightedKeyMap<>();
			this.stats = stats;
		}

		synchronized void recordSearch(EntryHeader task) {
			long adjusted = SizeAdjuster.adjustedSize(task);
			addLowerBound(task.getIdentity(), adjusted);
		}

		/**
		 * Both bound reads and the later puts run under this lock, so no other update slips in
		 * between. Entries never seeded by recordSearch are ignored. With lower 100 and no upper,
		 * size 150 replaces both bounds and writes both sums together, while size 80 keeps the
		 * lower bound and sets the upper to 80. With lower 100 and upper 200, size 150 raises only
		 * the lower bound.
		 */
		synchronized void recordSize(EntryHeader task, long size) {
			String key = task.getIdentity();
			Long lowerBound = lowerSizes.get(key);
			Long upperBound = upperSizes.get(key);
			if (lowerBound == null) {
				return;
			}
			boolean isHigher = size > lowerBound;
			boolean replaceUpper = upperBound == null || size > upperBound;
			if (isHigher && replaceUpper) {
				stats.setSizes(lowerSizes.put(key, size), upperSizes.put(key, size));
			} else {
				if (isHigher) {
					addLowerBound(key, size);
				}
				if (replaceUpper) {
					addUpperBound(key, size);
				}
			}
		}

		/**
		 * Makes a finished entry's upper bound at least its lower bound: lower 500 with upper 300
		 * sets upper to 500, while lower 500 with upper 700 changes nothing. Entries with no lower
		 * bound are skipped.
		 */
		synchronized void recordEnd(EntryHeader task) {
			String key = task.getIdentity();
			Long upper = upperSizes.get(key);
			Long lower = lowerSizes.get(key);
			if (lower != null && (upper == null || lower > upper)) {
				addUpperBound(key, lower);
			}
		}

		/**
		 * The map returns the sum over all keys, so the stats field holds the total across entries
		 * rather than this entry's value.
		 */
		private void addLowerBound(String key, long val) {
			stats.setCacheBytes(lowerSizes.put(key, val));
		}

		private void addUpperBound(String key, long val) {
			stats.setIndexBytes(upperSizes.put(key, val));
		}

	}

}
