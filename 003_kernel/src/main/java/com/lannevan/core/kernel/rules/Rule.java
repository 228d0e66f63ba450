package com.lannevan.core.kernel.rules;

import com.lannevan.core.api.config.Config;

public interface Rule {
    boolean evaluate(final Config config);
}
