package com.lannevan.core.api.monitoring;

import com.lannevan.core.api.scheduling.ManagedTask;

/**
 * A task whose outcome is not counted as a succeeded operation by the monitoring.
 */
public interface ExcludedTask extends ManagedTask {
}
