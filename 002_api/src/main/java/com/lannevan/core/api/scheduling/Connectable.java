package com.lannevan.core.api.scheduling;

import com.lannevan.core.api.monitoring.MonitoringStateFactory;

/**
 * A service that also acts as a monitoring state factory.
 *
 */
public interface Connectable extends Service, MonitoringStateFactory {
}
