/*
 * Callback interface for ManagedTask lifecycle events (created, updated, removed, failed,
 * completed, cancelled), plus errors reported against a Descriptor.
 */
package com.lannevan.core.api.monitoring;

import com.lannevan.core.api.meta.Descriptor;
import com.lannevan.core.api.scheduling.ManagedTask;

public interface MonitoringListener
{
    void onCreated(ManagedTask task);

    void onUpdated(ManagedTask task);

    void onRemoved(ManagedTask task);

    void onFailed(ManagedTask task);

    void onCompleted(ManagedTask task);

    void onCancelled(ManagedTask task);

    void onError(Descriptor descriptor);
}
