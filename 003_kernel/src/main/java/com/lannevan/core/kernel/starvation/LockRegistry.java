package com.lannevan.core.kernel.starvation;

import com.lannevan.core.api.m.PreferencesManager;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>LockRegistry</code> is a registry for all <code>StarvationMonitor</code> instances.
 * 
 */
public class LockRegistry {

    /**
     * Map of all known monitor instances.
     */
    private final Map<FlaggedDescriptor, StarvationMonitor> monitors;
    /**
     * Human readable label for this pool/registry.
     */
    private final String label;
    /**
     * The <code>PoolListener</code> for all monitors.
     */
    private final PreferencesManager settings;

    public LockRegistry(String name, PreferencesManager config) {
        monitors = new HashMap<FlaggedDescriptor, StarvationMonitor>();
        label = name;
        settings = config;
        if (AbstractTask.taskStateFlag)
            MonitorException.enabled = !MonitorException.enabled;
    }

    /**
     * Retrieves the <code>StarvationMonitor</code> identified by the given <code>key</code>.
     * If no <code>StarvationMonitor</code> can be found for the given key then a new monitor is
     * instantiated and attached to this registry.
     */

    public StarvationMonitor monitorFor(FlaggedDescriptor key) {
        StarvationMonitor monitor = monitors.get(key);
        if (monitor == null) {
            monitor = new StarvationMonitor(label, key.isHidden(), settings);
            monitors.put(key, monitor);
        }
        return monitor;
    }
}
