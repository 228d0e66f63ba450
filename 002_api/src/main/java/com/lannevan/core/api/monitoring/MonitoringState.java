/*
 * Task event listener that also exposes a MonitoringCounters instance.
 */
package com.lannevan.core.api.monitoring;

public interface MonitoringState
    extends MonitoringListener
{
    public MonitoringCounters getCounters();
}
