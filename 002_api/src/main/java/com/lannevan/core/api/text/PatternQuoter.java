package com.lannevan.core.api.text;

import java.util.regex.Pattern;

/**
 * Turns literal text into a regular expression that matches exactly that text.
 */
public final class PatternQuoter {

    private PatternQuoter() {
    }

    /**
     * @param literal
     *            the text to match literally
     * @return a regular expression matching the literal text and nothing else
     */
    public static String quote(final String literal) {
        return Pattern.quote(literal);
    }
}
