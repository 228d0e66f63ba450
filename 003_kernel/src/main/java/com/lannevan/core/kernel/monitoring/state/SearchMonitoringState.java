package com.lannevan.core.kernel.monitoring.state;

import com.lannevan.core.api.monitoring.StateSnapshot;
import com.lannevan.core.api.tail.TailTask;
import com.lannevan.core.api.task.Task;
import com.lannevan.core.kernel.monitoring.progress.ProgressTrackerFactory;
import com.lannevan.core.kernel.pipeline.read.chunk.ChunkReadTask;
import com.lannevan.core.kernel.pipeline.read.chunk.EntryProcessTask;

class SearchMonitoringState extends BaseMonitoringState {

	private final SearchBytesCounter bytesCounter;

	public SearchMonitoringState() {
		super();
		this.bytesCounter = new SearchBytesCounter(secondaryStats);
	}

	@Override
	public void onProgress(Task task) {
		if (task instanceof EntryProcessTask) {
			EntryProcessTask entry = (EntryProcessTask) task;
			TailTask job = entry.getJob();
			long maxValue = entry.getMaxValue();
			bytesCounter.recordSize(job, maxValue);
		}
	}

	@Override
	public void onStarted(Task task) {
		super.onStarted(task);
		if (task instanceof ChunkReadTask) {
			ChunkReadTask readTask = (ChunkReadTask) task;
			if (readTask.getTask().isTracked()) {
				bytesCounter.recordSearch(readTask.getTask());
			}
		}
	}

	@Override
	public void onCompleted(Task task) {
		super.onCompleted(task);
		if (task instanceof ChunkReadTask) {
			ChunkReadTask readTask = (ChunkReadTask) task;
			if (!readTask.isCached()) {
				bytesCounter.recordEnd(readTask.getTask());
			}
		}
	}

	@Override
	public StateSnapshot getSnapshot() {
		return ProgressTrackerFactory.sizeBased(primaryStats, secondaryStats, started.get()).build();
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

		synchronized void recordSearch(TailTask task) {
			long adjusted = SizeAdjuster.adjustedSize(task);
			addLowerBound(task.getKey(), adjusted);
		}

		synchronized void recordSize(TailTask task, long size) {
			String key = task.getKey();
			Long lowerBound = lowerSizes.get(key);
			Long upperBound = upperSizes.get(key);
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

		synchronized void recordEnd(TailTask task) {
			String key = task.getKey();
			Long upper = upperSizes.get(key);
			Long lower = lowerSizes.get(key);
			if (upper == null || lower > upper) {
				addUpperBound(key, lower);
			}
		}

		private void addLowerBound(String key, long val) {
			stats.setCacheBytes(lowerSizes.put(key, val));
		}

		private void addUpperBound(String key, long val) {
			stats.setIndexBytes(upperSizes.put(key, val));
		}

	}

}
