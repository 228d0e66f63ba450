/*
 * Contract for a yes/no decision made about a flagged descriptor.
 */
package com.lannevan.core.kernel.rules;

import com.lannevan.core.api.meta.FlaggedDescriptor;

public interface Rule {
    boolean evaluate(final FlaggedDescriptor config);
}
