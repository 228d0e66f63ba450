/*
 * Factory interface that produces MonitoringState instances.
 */
package com.lannevan.core.api.monitoring;

public interface MonitoringStateFactory
{
    public MonitoringState createMonitoringState();
}
