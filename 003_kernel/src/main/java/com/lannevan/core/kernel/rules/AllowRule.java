package com.lannevan.core.kernel.rules;

import com.lannevan.core.api.config.Config;

public class AllowRule implements Rule {

    @Override
    public boolean evaluate(final Config config) {
        return true;
    }

}
