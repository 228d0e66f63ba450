package com.lannevan.core.kernel.datepattern.normalize;

import com.google.common.base.Optional;

interface Rewriter {

    /**
     * @param text
     *            to rewrite.
     * @return rewritten {@link Optional} of String or {@link Optional#absent()} if no rewriting occurred.
     */
    Optional<String> rewrite(String text);
}
