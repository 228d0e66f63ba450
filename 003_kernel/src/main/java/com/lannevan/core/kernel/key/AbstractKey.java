package com.lannevan.core.kernel.key;

import com.lannevan.core.api.lock.Config;

/**
 * <code>AbstractKey</code> implements the <code>hashCode</code> and <code>equals</code> based
 * on the key string.
 */
abstract class AbstractKey implements Config {

    /**
     * {@inheritDoc}
     */

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Config)) return false;
        final Config key = (Config) o;
        return (getKey().equals(key.getKey()));
    }
}
