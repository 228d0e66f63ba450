/*
 * Checks the entry's enabled state: hidden descriptors pass, a disabled entry raises
 * SimpleException with its path.
 */
package com.lannevan.core.kernel.rules;

import com.lannevan.core.api.SimpleException;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.meta.FlaggedDescriptor;

public class ValidityRule implements Rule {

    private final EntryHeader user;

    public ValidityRule(final EntryHeader user) {
        this.user = user;

    }

    @Override
    public boolean evaluate(final FlaggedDescriptor config) {
        if (config.isHidden()) {
            return true;
        }

        if (!user.isEnabled()) {
            throw new SimpleException(user.getPath());
        }
        // An enabled entry still yields false, so only a hidden descriptor makes this rule pass.
        return false;
    }
}
