package com.lannevan.core.kernel.key;

import com.lannevan.core.api.lock.Config;

/**
 * <code>DelegatingKey</code> delegates all methods to another instance.
 */
public class DelegatingKey extends AbstractKey {

    /**
     * <code>Config</code> delegating all method invocations.
     */
    private final Config delegate;

    /**
     * Constructs an instance with the given instance to delegate all method calls to.
     * @param delegate to invoke method calls on.
     */

    public DelegatingKey(Config delegate) {
        this.delegate = delegate;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean isTracked() {
        return true;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean acquire() {
        return delegate.acquire();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean isAcquired() {
        return delegate.isAcquired();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean isFree() {
        return delegate.isFree();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public String getKey() {
        return delegate.getKey();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public String getId() {
        return delegate.getId();
    }

}
