package com.lannevan.core.local.resource.qualifier;

/**
 * Selects which local stream source implementation is injected.
 */
public enum ResourceFactoryMode {
    /**
     * Opens files directly, without host load control.
     */
    PLAIN,
    /**
     * Acquires a host load slot for every opened stream and releases it when the stream is closed.
     */
    LOAD_AWARE
}
