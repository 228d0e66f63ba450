/*
 * A rule that grants every descriptor it is given, whatever its state.
 */
package com.lannevan.core.kernel.rules;

import com.lannevan.core.api.meta.FlaggedDescriptor;

public class AllowRule implements Rule {

    @Override
    public boolean evaluate(final FlaggedDescriptor config) {
        return true;
    }

}
