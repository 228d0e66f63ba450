package com.lannevan.core.kernel.pool;

import com.lannevan.core.api.m.PreferencesManager;
import com.lannevan.core.api.model.DataSource;

/**
 * Manages load control gates for different targets.
 */
public interface HostLoadManager {
    /**
     * Gets load control gate for the given options.
     *
     * @param stringOption gate options.
     * @return load control gate.
     */
    HostLoadGate getGate(DataSource stringOption);

    /**
     * Sets load listener.
     *
     * @param loadListener load listener.
     */
    void setLoadListener(PreferencesManager loadListener);
}
