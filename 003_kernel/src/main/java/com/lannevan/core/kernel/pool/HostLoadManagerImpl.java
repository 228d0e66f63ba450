package com.lannevan.core.kernel.pool;

import com.lannevan.core.api.connection.ParseHints;
import com.lannevan.core.api.connection.PoolKey;
import com.lannevan.core.api.listener.PoolListener;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.stereotype.Component;

/**
 * Implementation of {@link HostLoadManager} that caches one gate per host key.
 */
@Component
public class HostLoadManagerImpl implements HostLoadManager {
    private final ConcurrentMap<PoolKey, HostLoadGate> gatesByHost =
            new ConcurrentHashMap<PoolKey, HostLoadGate>();
    private PoolListener loadListener;

    @Override
    public HostLoadGate getGate(ParseHints stringOption) {
        return gatesByHost.computeIfAbsent(stringOption.getLogicallyEquivalentComparable(),
                key -> createGate(stringOption));
    }

    private HostLoadGate createGate(ParseHints stringOption) {
        return new HostLoadGate(stringOption.getInitialConnectionCount(),
                stringOption.getMaximalConnectionCount(),
                stringOption.getDescription(), loadListener);
    }

    @Override
    public void setLoadListener(PoolListener loadListener) {
        this.loadListener = loadListener;
    }
}
