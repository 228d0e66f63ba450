package com.lannevan.core.kernel.monitoring.state;

import com.lannevan.core.api.monitoring.ExcludedTask;
import com.lannevan.core.api.monitoring.MonitoringState;
import com.lannevan.core.api.scheduling.ManagedTask;

/**
 * The kinds of monitored operations; each creates the monitoring state that computes the progress of its kind.
 */
public enum MonitoringStateFactory implements com.lannevan.core.api.monitoring.MonitoringStateFactory {

	/** Fetch of entries: progress by the sources finished. */
	FETCH {
		@Override
		public MonitoringState createMonitoringState() {
			return new BaseMonitoringState();
		}
	},

	/** Search: progress by the bytes read of the expected size of the sources. */
	SEARCH {
		@Override
		public MonitoringState createMonitoringState() {
			return new SearchMonitoringState();
		}
	},

	/** Tail: the sources being tailed and the bytes read so far. */
	TAIL {
		@Override
		public MonitoringState createMonitoringState() {
			return new TailMonitoringState();
		}
	},

	/** Autofind: progress by the sources analyzed. */
	AUTOFIND {
		@Override
		public MonitoringState createMonitoringState() {
			return new BaseMonitoringState();
		}
	};

	/**
	 * @param task
	 *            a task being stored or released
	 * @return true if the monitoring is told about the task: it belongs to a call (has a context) and is not
	 *         excluded from the monitoring
	 */
	public static boolean isEligibleForMonitoring(ManagedTask task) {
		return task != null && task.getConfig() != null && !(task instanceof ExcludedTask);
	}
}
