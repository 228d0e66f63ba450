/*
 * Base for rewriters driven by a regex: subclasses supply the matcher and the per-match
 * replacement, and rewrite applies the replacement for every match. It returns absent when nothing
 * matched and the accumulated text otherwise.
 */
package com.lannevan.core.kernel.datepattern.normalize;

import com.google.common.base.Optional;

import java.util.regex.Matcher;

abstract class AbstractRewriter implements Rewriter {

    @Override
    public Optional<String> rewrite(final String text) {
        String finalText = text;
        Optional<String> rewritten = Optional.absent();
        // The matcher is built once on the input, so matches are found in the unmodified text
        // while the edits pile up in finalText.
        for (final Matcher hintMatcher = createMatcher(finalText); hintMatcher.find();) {
            finalText = applyRewrite(finalText, hintMatcher);
            rewritten = Optional.of(finalText);
        }
        return rewritten;
    }

    abstract Matcher createMatcher(String text);

    abstract String applyRewrite(String text, Matcher hintMatcher);

}
