/*
 * Wraps the plain task store and reports lifecycle events to the monitoring listener around each
 * delegated call. For save, release, finish and complete the listener is notified first and the
 * plain store acts second, while for discard the plain store acts first. After release, finish and
 * complete, a true result from the plain store also passes the task's config to the listener's
 * onError unless the task is an ExcludedTask.
 */
package com.lannevan.core.kernel.l;

import com.lannevan.core.api.monitoring.ExcludedTask;
import com.lannevan.core.api.monitoring.MonitoringListener;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.kernel.qualifiers.StorageMode;
import com.lannevan.core.kernel.qualifiers.TaskStoreBean;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateFactory;
import com.lannevan.core.kernel.p.b.TaskStore;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@TaskStoreBean(mode = StorageMode.MONITORING)
public class MonitoringTaskStore implements TaskStore {

	/**
	 * The PLAIN qualifier selects the underlying storage bean rather than this MONITORING one, so
	 * calls go to the real store instead of back into this wrapper.
	 */
	@Autowired
	@TaskStoreBean(mode = StorageMode.PLAIN)
	private TaskStore taskStore;

	@Autowired
	private MonitoringListener monitoringListener;

	@Override
	public void save(ManagedTask task) {
		// The eligibility check gates only the listener call; the task is saved whether or not it
		// is eligible.
		if (MonitoringStateFactory.isEligibleForMonitoring(task)) {
			monitoringListener.onCreated(task);
		}
		taskStore.save(task);
	}

	@Override
	public void discard(ManagedTask task) {
		taskStore.discard(task);
		// Removal is reported only after the plain store has discarded the task.
		if (MonitoringStateFactory.isEligibleForMonitoring(task)) {
			monitoringListener.onRemoved(task);
		}
	}

	@Override
	public boolean release(ManagedTask task) {
		if (MonitoringStateFactory.isEligibleForMonitoring(task)) {
			monitoringListener.onCompleted(task);
		}
		boolean isTaskReleased = taskStore.release(task);
		recordOutcome(task, isTaskReleased);
		return isTaskReleased;
	}

	@Override
	public boolean finish(ManagedTask task) {
		if (MonitoringStateFactory.isEligibleForMonitoring(task)) {
			monitoringListener.onFailed(task);
		}
		boolean finished = taskStore.finish(task);
		recordOutcome(task, finished);
		return finished;
	}

	@Override
	public boolean complete(ManagedTask task) {
		if (MonitoringStateFactory.isEligibleForMonitoring(task)) {
			monitoringListener.onCancelled(task);
		}
		boolean completed = taskStore.complete(task);
		recordOutcome(task, completed);
		return completed;
	}

	/**
	 * Sends onError only when the store returned true, so a false result adds nothing more for the
	 * listener. The ExcludedTask check here is separate from the eligibility check used before the
	 * store call.
	 */
	private void recordOutcome(ManagedTask task, boolean success) {
		if (success && !(task instanceof ExcludedTask)) {
			this.monitoringListener.onError(task.getConfig());
		}
	}

}
