/*
 * Passes a descriptor when it is hidden or when the entry's size is zero, and rejects it
 * otherwise.
 */
package com.lannevan.core.kernel.rules;

import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.meta.FlaggedDescriptor;

public class UnlimitedRule implements Rule {

    private final EntryHeader user;

    public UnlimitedRule(final EntryHeader user) {
        this.user = user;
    }

    @Override
    public boolean evaluate(final FlaggedDescriptor config) {
        if (config.isHidden()) {
            return true;
        }
        
        // A quota of zero means the task is not limited
        if (user.getSize().longValue() == 0L) {
            return true;
        }
        return false;
    }
}
