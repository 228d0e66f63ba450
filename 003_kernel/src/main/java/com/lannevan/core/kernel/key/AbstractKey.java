package com.lannevan.core.kernel.key;

import com.lannevan.core.api.meta.FlaggedDescriptor;

/**
 * <code>AbstractKey</code> implements the <code>hashCode</code> and <code>equals</code> based
 * on the key string.
 */
abstract class AbstractKey implements FlaggedDescriptor {

    /**
     * {@inheritDoc}
     */

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof FlaggedDescriptor)) return false;
        final FlaggedDescriptor key = (FlaggedDescriptor) o;
        return (getName().equals(key.getName()));
    }
}
