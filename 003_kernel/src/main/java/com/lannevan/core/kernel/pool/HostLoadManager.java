package com.lannevan.core.kernel.pool;

import com.lannevan.core.api.connection.ParseHints;
import com.lannevan.core.api.listener.PoolListener;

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
    HostLoadGate getGate(ParseHints stringOption);

    /**
     * Sets load listener.
     *
     * @param loadListener load listener.
     */
    void setLoadListener(PoolListener loadListener);
}
