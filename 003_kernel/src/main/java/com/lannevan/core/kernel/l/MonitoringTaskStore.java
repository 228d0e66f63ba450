package com.lannevan.core.kernel.l;

import com.lannevan.core.api.monitoring.ExcludedTask;
import com.lannevan.core.api.monitoring.MonitoringListener;
import com.lannevan.core.api.task.Task;
import com.lannevan.core.kernel.qualifiers.StorageMode;
import com.lannevan.core.kernel.qualifiers.TaskStoreBean;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateFactory;
import com.lannevan.core.kernel.p.b.TaskStore;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@TaskStoreBean(mode = StorageMode.MONITORING)
public class MonitoringTaskStore implements TaskStore {

	@Autowired
	@TaskStoreBean(mode = StorageMode.PLAIN)
	private TaskStore taskStore;

	@Autowired
	private MonitoringListener monitoringListener;

	@Override
	public void save(Task task) {
		if (MonitoringStateFactory.isEligibleForMonitoring(task)) {
			monitoringListener.taskSaved(task);
		}
		taskStore.save(task);
	}

	@Override
	public void discard(Task task) {
		taskStore.discard(task);
		if (MonitoringStateFactory.isEligibleForMonitoring(task)) {
			monitoringListener.taskDiscarded(task);
		}
	}

	@Override
	public boolean release(Task task) {
		if (MonitoringStateFactory.isEligibleForMonitoring(task)) {
			monitoringListener.taskReleasing(task);
		}
		boolean isTaskReleased = taskStore.release(task);
		recordOutcome(task, isTaskReleased);
		return isTaskReleased;
	}

	@Override
	public boolean finish(Task task) {
		if (MonitoringStateFactory.isEligibleForMonitoring(task)) {
			monitoringListener.taskFinishing(task);
		}
		boolean finished = taskStore.finish(task);
		recordOutcome(task, finished);
		return finished;
	}

	@Override
	public boolean complete(Task task) {
		if (MonitoringStateFactory.isEligibleForMonitoring(task)) {
			monitoringListener.taskCompleting(task);
		}
		boolean completed = taskStore.complete(task);
		recordOutcome(task, completed);
		return completed;
	}

	private void recordOutcome(Task task, boolean success) {
		if (success && !(task instanceof ExcludedTask)) {
			this.monitoringListener.operationSucceeded(task.getContext());
		}
	}

}
