package com.lannevan.core.kernel.monitoring.state;

import com.lannevan.core.api.monitoring.StateSnapshot;
import com.lannevan.core.api.tail.TailTask;
import com.lannevan.core.api.task.Task;
import com.lannevan.core.kernel.monitoring.progress.ProgressTrackerFactory;
import com.lannevan.core.kernel.tail.AbstractTailTask;
import com.lannevan.core.kernel.tail.support.TailLsSyncTask;

class TailMonitoringState extends BaseMonitoringState {

	private final WeightedKeyMap<AbstractTailTask> tailDurations;

	public TailMonitoringState() {
		super();
		this.tailDurations = new WeightedKeyMap<>();
	}

	@Override
	public void onStarted(Task task) {
		if (task instanceof AbstractTailTask) {
			if (((AbstractTailTask<?>) task).isStarted()) {
				return;
			}
			statsFor(task).startedCount.incrementAndGet();
		} else {
			super.onStarted(task);
		}
	}

	@Override
	public void onCompleted(Task task) {
		statsFor(task).completedCount.incrementAndGet();
		if (task instanceof AbstractTailTask) {
			trackTailTask((AbstractTailTask<?>) task);
		}
	}

	@Override
	public void onFailed(Task task) {
		if (task instanceof AbstractTailTask) {
			AbstractTailTask<?> tailTask = (AbstractTailTask<?>) task;
			statsFor(task).activeKeys.remove(((TailTask) tailTask.getSource()).getKey());
			statsFor(task).settledKeys.add(((TailTask) tailTask.getSource()).getKey());
		} else {
			super.onFailed(task);
		}
	}

	@Override
	public void onActive(Task task) {
		if (task instanceof AbstractTailTask) {
			trackTailTask((AbstractTailTask<?>) task);
		} else if (task instanceof TailLsSyncTask) {
			secondaryStats.startedCount.addAndGet(((TailLsSyncTask) task).getStateCount());
		} else {
			super.onActive(task);
		}
	}

	@Override
	public StateSnapshot getSnapshot() {
		return ProgressTrackerFactory.sizeBasedTail(primaryStats, secondaryStats, started.get()).build();
	}

	private void trackTailTask(AbstractTailTask<?> task) {
		if (((TailTask) task.getSource()).isTracked()) {
			statsFor(task).activeKeys.add(((TailTask) task.getSource()).getKey());
			statsFor(task).settledKeys.remove(((TailTask) task.getSource()).getKey());
		}

		long totalBytes = tailDurations.put(task, task.getTotalBytes());
		secondaryStats.setIndexBytes(totalBytes);
	}

}
