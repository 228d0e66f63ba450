package com.lannevan.core.kernel.rules;

import com.lannevan.core.api.RuleException;
import com.lannevan.core.api.task.TailTask;
import com.lannevan.core.api.config.Config;

public class ValidityRule implements Rule {

    private final TailTask user;

    public ValidityRule(final TailTask user) {
        this.user = user;

    }

    @Override
    public boolean evaluate(final Config config) {
        if (config.isUnrestricted()) {
            return true;
        }

        if (!user.isValid()) {
            throw new RuleException(user.getErrorMessage());
        }
        return false;
    }
}
