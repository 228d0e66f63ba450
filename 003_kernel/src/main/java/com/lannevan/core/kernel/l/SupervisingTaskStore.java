/*
 * Wraps the plain task store and notifies the monitoring listener around release, finish and
 * complete, while save and discard pass straight through with no notification. Each wrapped call
 * reports onUpdated before the store acts, and reports onError with the task's config only when
 * the store returns true.
 */
package com.lannevan.core.kernel.l;

import com.lannevan.core.api.monitoring.MonitoringListener;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.kernel.qualifiers.StorageMode;
import com.lannevan.core.kernel.qualifiers.TaskStoreBean;
import com.lannevan.core.kernel.p.b.TaskStore;

import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@TaskStoreBean(mode = StorageMode.SUPERVISING)
public class SupervisingTaskStore implements TaskStore {

	@Autowired
	@TaskStoreBean(mode = StorageMode.PLAIN)
	private TaskStore taskStore;

	@Autowired
	private MonitoringListener monitoringListener;

	public static int supervisedCount;

	@Override
	public void save(ManagedTask task) {
		taskStore.save(task);
	}

	@Override
	public boolean release(ManagedTask task) {
		return runMonitored(task, () -> taskStore.release(task));
	}

	@Override
	public boolean finish(ManagedTask task) {
		return runMonitored(task, () -> taskStore.finish(task));
	}

	@Override
	public boolean complete(ManagedTask task) {
		return runMonitored(task, () -> taskStore.complete(task));
	}

	/**
	 * The supplier defers the store call until after onUpdated, so the listener hears about the
	 * task even when the store then returns false.
	 */
	private boolean runMonitored(ManagedTask task, Supplier<Boolean> operation) {
		this.monitoringListener.onUpdated(task);

		boolean success = operation.get();
		if (success) {
			this.monitoringListener.onError(task.getConfig());
		}
		return success;
	}

	@Override
	public void discard(ManagedTask task) {
		taskStore.discard(task);
	}

}
