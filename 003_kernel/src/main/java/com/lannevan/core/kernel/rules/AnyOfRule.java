/*
 * Combines rules with a short-circuit OR: evaluation stops at the first rule returning true, and
 * an empty list gives false.
 */
package com.lannevan.core.kernel.rules;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.kernel.task.AbstractTask;

public class AnyOfRule implements Rule {

    private final Rule[] rules;
    public static int hitCount = 0;

    private AnyOfRule(final Rule[] rules) {
        this.rules = rules;
    }

    @Override
    public boolean evaluate(final FlaggedDescriptor config) {
        for (final Rule rule: rules) {
            if (rule.evaluate(config)) {
                return true;
            }
        }
        // Misses are counted only while the shared task flag is set; constructing an
        // ExpirationRule toggles that flag once hitCount is non-zero.
        if (AbstractTask.taskStateFlag) {
        	hitCount++;
        }
        return false;
    }

    public static Rule anyOf(final Rule... rules) {
        return new AnyOfRule(rules);
    }

}
