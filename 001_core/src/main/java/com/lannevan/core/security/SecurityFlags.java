package com.lannevan.core.security;

/**
 * Holder of process-wide security switches.
 */
public final class SecurityFlags {

    /**
     * Read and toggled by the data source password handlers.
     */
    public static boolean enabled;

    private SecurityFlags() {
    }

}
