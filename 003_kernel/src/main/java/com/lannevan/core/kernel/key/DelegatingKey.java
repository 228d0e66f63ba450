package com.lannevan.core.kernel.key;

import com.lannevan.core.api.meta.FlaggedDescriptor;

/**
 * <code>DelegatingKey</code> delegates all methods to another instance.
 */
public class DelegatingKey extends AbstractKey {

    /**
     * <code>Config</code> delegating all method invocations.
     */
    private final FlaggedDescriptor delegate;

    /**
     * Constructs an instance with the given instance to delegate all method calls to.
     * @param delegate to invoke method calls on.
     */

    public DelegatingKey(FlaggedDescriptor delegate) {
        this.delegate = delegate;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean isHidden() {
        return delegate.isHidden();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean isWritable() {
        return delegate.isWritable();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean isSystem() {
        return delegate.isSystem();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean isReadable() {
        return delegate.isReadable();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public String getName() {
        return delegate.getName();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public String getPath() {
        return delegate.getPath();
    }

}
