package com.lannevan.core.local.fileops.factory;

import org.apache.commons.lang3.SystemUtils;

/**
 * The Factory provider
 */

public class LsPathFactoryProvider {
    /**
     * Picks the factory by host OS: the Windows one on Windows, the default one elsewhere.
     */
    public static LsPathFactory create() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return new WindowsLsPathFactory();
        }
        return new DefaultLsPathFactory();
    }
}
