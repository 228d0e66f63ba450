/*
 * Hands out one HostLoadGate per host, keyed by the data source's logically equivalent comparable,
 * so equal sources share one gate and its limits; computeIfAbsent builds a gate at most once per
 * key.
 */
package com.lannevan.core.kernel.pool;

import com.lannevan.core.api.m.PreferencesManager;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.DataSourceProvider;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.stereotype.Component;

/**
 * Implementation of {@link HostLoadManager} that caches one gate per host key.
 */
@Component
public class HostLoadManagerImpl implements HostLoadManager {
    private final ConcurrentMap<DataSourceProvider, HostLoadGate> gatesByHost =
            new ConcurrentHashMap<DataSourceProvider, HostLoadGate>();
    /**
     * Read only when a gate is created, so gates built before setLoadListener keep the listener
     * they were given.
     */
    private PreferencesManager loadListener;

    @Override
    public HostLoadGate getGate(DataSource stringOption) {
        return gatesByHost.computeIfAbsent(stringOption.getLogicallyEquivalentComparable(),
                key -> createGate(stringOption));
    }

    private HostLoadGate createGate(DataSource stringOption) {
        // Sizes and description come from the first source seen for a key; later equal sources
        // reuse that gate unchanged.
        return new HostLoadGate(stringOption.getInitialConnectionCount(),
                stringOption.getMaximalConnectionCount(),
                stringOption.getDescription(), loadListener);
    }

    @Override
    public void setLoadListener(PreferencesManager loadListener) {
        this.loadListener = loadListener;
    }
}
