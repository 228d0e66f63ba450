package com.lannevan.core.kernel.rules;

import com.lannevan.core.api.task.TailTask;
import com.lannevan.core.api.config.Config;

public class UnlimitedRule implements Rule {

    private final TailTask user;

    public UnlimitedRule(final TailTask user) {
        this.user = user;
    }

    @Override
    public boolean evaluate(final Config config) {
        if (config.isUnrestricted()) {
            return true;
        }
        
        // A quota of zero means the task is not limited
        if (user.getQuota().longValue() == 0L) {
            return true;
        }
        return false;
    }
}
