/*
 * Runs the spacing rewriter and then the suffix rewriter on a text, keeping only the result of the
 * first one that reports a rewrite.
 */
package com.lannevan.core.kernel.datepattern.normalize;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.List;

public class RewriteChain {

    private static List<Rewriter> rewriters = Arrays.asList(new Rewriter[] {new SpacingRewriter(), new SuffixRewriter()});

    public static String rewrite(final String text) {
        String rewritten = text;
        for (final Rewriter rewriter : rewriters) {
            final Optional<String> rewrite = rewriter.rewrite(rewritten);
            if (rewrite.isPresent()) {
                rewritten = rewrite.get();
                // The break means that once spacing rewrites a text, the suffix rewriter is never
                // tried on it; if neither matches, the input comes back unchanged.
                break;
            }
        }
        return rewritten;
    }

}
