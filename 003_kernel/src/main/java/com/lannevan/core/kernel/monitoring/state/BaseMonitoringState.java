package com.lannevan.core.kernel.monitoring.state;

import com.lannevan.core.api.lifecycle.StartEvent;
import com.lannevan.core.api.monitoring.StateListener;
import com.lannevan.core.api.monitoring.StateSnapshot;
import com.lannevan.core.api.task.PrimaryTask;
import com.lannevan.core.api.task.Task;
import com.lannevan.core.kernel.monitoring.progress.ProgressTrackerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

class BaseMonitoringState implements StateListener {

	final AtomicBoolean started = new AtomicBoolean();

	final MonitoringStateStatistic primaryStats = new MonitoringStateStatistic();

	final MonitoringStateStatistic secondaryStats = new MonitoringStateStatistic();

	@Override
	public void onStarted(Task task) {
		statsFor(task).startedCount.incrementAndGet();
	}

	@Override
	public void onProgress(Task task) {
	}

	@Override
	public void onCompleted(Task task) {
		statsFor(task).completedCount.incrementAndGet();
	}

	@Override
	public void onAborted(Task task) {
		statsFor(task).abortedCount.incrementAndGet();
	}

	@Override
	public void onFailed(Task task) {
		statsFor(task).failedCount.incrementAndGet();
	}

	@Override
	public void onActive(Task task) {
		statsFor(task).activeKeys.add(task.getKey());
	}

	@Override
	public synchronized void onStart(StartEvent event) {
		this.started.set(true);
	}

	public boolean isStarted() {
		return started.get();
	}

	@Override
	public StateSnapshot getSnapshot() {
		return ProgressTrackerFactory.countBased(primaryStats, secondaryStats, started.get()).build();
	}

	MonitoringStateStatistic statsFor(Task task) {
		if (task instanceof PrimaryTask) {
			return primaryStats;
		}
		return secondaryStats;
	}

}
