package com.lannevan.core.kernel.key;

import com.lannevan.core.api.meta.FlaggedDescriptor;

/**
 * <code>ProxyKey</code> is a <code>Config</code> implementation allowing any other instance to
 * act as proxy-key.
 * 
 */
public class ProxyKey extends UuidKey {

    /**
     * The <code>Config</code> whose key this instance reports.
     */
    private final FlaggedDescriptor key;

    /**
     * Creates this key, taking its key from the given <code>Config</code>.
     * @param exclude the instance providing the key.
     */

    public ProxyKey(FlaggedDescriptor exclude) {
        key = exclude;
    }

    /**
     * Returns the unique key of the given <code>Config</code>.
     */

    @Override
    public String getName() {
        return key.getName();
    }
}
