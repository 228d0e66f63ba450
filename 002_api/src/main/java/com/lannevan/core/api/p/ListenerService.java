/*
 * Declares one call that streams MonitoringCounters to the given ValueLogger.
 */
package com.lannevan.core.api.p;

import com.lannevan.core.api.monitoring.MonitoringCounters;
import com.lannevan.core.api.entry.log.ValueLogger;

public interface ListenerService extends ServiceMarker {

    void listen(ValueLogger<MonitoringCounters> config);

}
