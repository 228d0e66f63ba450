/*
 * Adapts the base counting to tail tasks and reports through a tail-specific size-based tracker. A
 * tail task that is already started is not counted again on creation. Completion or removal of a
 * tail task puts its entry key in activeKeys when the entry is enabled, and failure moves the key
 * to settledKeys. Each tail task's total bytes are kept per task, and their sum becomes the
 * secondary index byte total.
 */
package com.lannevan.core.kernel.monitoring.state;

import com.lannevan.core.api.monitoring.MonitoringCounters;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.kernel.monitoring.progress.ProgressTrackerFactory;
import com.lannevan.core.kernel.tail.AbstractTailTask;
import com.lannevan.core.kernel.tail.support.TailLsSyncTask;

class TailMonitoringState extends BaseMonitoringState {

	/**
	 * Keyed by task instance, so tracking the same task again replaces its earlier total instead
	 * of adding to it: 100 then 150 for one task leaves 150 in the sum.
	 */
	private final WeightedKeyMap<AbstractTailTask> tailDurations;

	public TailMonitoringState() {
		super();
		this.tailDurations = new WeightedKeyMap<>();
	}

	@Override
	public void onCreated(ManagedTask task) {
		if (task instanceof AbstractTailTask) {
			if (((AbstractTailTask<?>) task).isStarted()) {
				return;
			}
			statsFor(task).startedCount.incrementAndGet();
		} else {
			super.onCreated(task);
		}
	}

	@Override
	public void onCompleted(ManagedTask task) {
		statsFor(task).completedCount.incrementAndGet();
		if (task instanceof AbstractTailTask) {
			trackTailTask((AbstractTailTask<?>) task);
		}
	}

	@Override
	public void onFailed(ManagedTask task) {
		if (task instanceof AbstractTailTask) {
			AbstractTailTask<?> tailTask = (AbstractTailTask<?>) task;
			// For tail tasks, failure only moves the key between the sets and leaves failedCount
			// unchanged.
			statsFor(task).activeKeys.remove(tailTask.getEntry().getIdentity());
			statsFor(task).settledKeys.add(tailTask.getEntry().getIdentity());
		} else {
			super.onFailed(task);
		}
	}

	@Override
	public void onRemoved(ManagedTask task) {
		if (task instanceof AbstractTailTask) {
			trackTailTask((AbstractTailTask<?>) task);
		} else if (task instanceof TailLsSyncTask) {
			// Added to secondaryStats directly rather than through statsFor, as a batch of the
			// sync task's state count.
			secondaryStats.startedCount.addAndGet(((TailLsSyncTask) task).getStateCount());
		} else {
			super.onRemoved(task);
		}
	}

	@Override
	public MonitoringCounters getCounters() {
		return ProgressTrackerFactory.sizeBasedTail(primaryStats, secondaryStats, started.get()).track();
	}

	/**
	 * Only enabled entries have their key moved, but the byte total is recorded for every tail
	 * task passed in.
	 */
	private void trackTailTask(AbstractTailTask<?> task) {
		if (task.getEntry().isEnabled()) {
			statsFor(task).activeKeys.add(task.getEntry().getIdentity());
			statsFor(task).settledKeys.remove(task.getEntry().getIdentity());
		}

		long totalBytes = tailDurations.put(task, task.getTotalBytes());
		secondaryStats.setIndexBytes(totalBytes);
	}

}
