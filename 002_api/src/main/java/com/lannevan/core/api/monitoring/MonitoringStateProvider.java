/*
 * Supplies the MonitoringCounters for a given Descriptor.
 */
package com.lannevan.core.api.monitoring;

import com.lannevan.core.api.meta.Descriptor;

public interface MonitoringStateProvider
{
    public MonitoringCounters provideCounters(Descriptor descriptor);
}
