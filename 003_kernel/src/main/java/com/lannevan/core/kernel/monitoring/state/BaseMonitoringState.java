/*
 * Counts task lifecycle events for monitoring, keeping primary-task and secondary-task figures
 * apart, and turns them into counters through a count-based progress tracker. Each callback
 * updates one counter or key set on the statistic that statsFor picks; onUpdated does nothing here
 * and is left for subclasses. onError only marks the state as started, and that flag is passed to
 * the tracker along with both statistics.
 */
package com.lannevan.core.kernel.monitoring.state;

import com.lannevan.core.api.meta.Descriptor;
import com.lannevan.core.api.monitoring.MonitoringState;
import com.lannevan.core.api.monitoring.MonitoringCounters;
import com.lannevan.core.api.task.PrimaryTask;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.kernel.monitoring.progress.ProgressTrackerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

class BaseMonitoringState implements MonitoringState {

	/**
	 * Set by onError and never cleared in this class.
	 */
	final AtomicBoolean started = new AtomicBoolean();

	final MonitoringStateStatistic primaryStats = new MonitoringStateStatistic();

	final MonitoringStateStatistic secondaryStats = new MonitoringStateStatistic();

	@Override
	public void onCreated(ManagedTask task) {
		statsFor(task).startedCount.incrementAndGet();
	}

	@Override
	public void onUpdated(ManagedTask task) {
	}

	@Override
	public void onCompleted(ManagedTask task) {
		statsFor(task).completedCount.incrementAndGet();
	}

	@Override
	public void onCancelled(ManagedTask task) {
		statsFor(task).abortedCount.incrementAndGet();
	}

	@Override
	public void onFailed(ManagedTask task) {
		statsFor(task).failedCount.incrementAndGet();
	}

	@Override
	public void onRemoved(ManagedTask task) {
		// Removal adds the task's key to activeKeys rather than taking anything out.
		statsFor(task).activeKeys.add(task.getKey());
	}

	@Override
	public synchronized void onError(Descriptor event) {
		this.started.set(true);
	}

	public boolean isStarted() {
		return started.get();
	}

	@Override
	public MonitoringCounters getCounters() {
		return ProgressTrackerFactory.countBased(primaryStats, secondaryStats, started.get()).track();
	}

	/**
	 * Any PrimaryTask goes to primaryStats, and every other task goes to secondaryStats, including
	 * null, since instanceof is false for null.
	 */
	MonitoringStateStatistic statsFor(ManagedTask task) {
		if (task instanceof PrimaryTask) {
			return primaryStats;
		}
		return secondaryStats;
	}

}
