/*
 * Normalizes spacing in matches of a two-group encoded pattern, driven by the find loop in
 * AbstractRewriter. For each match it strips an encoded fragment from the first group and rejoins
 * that group with the second group. The rebuilt text replaces the matched span in the text.
 */
package com.lannevan.core.kernel.datepattern.normalize;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.Assert;

class SpacingRewriter extends AbstractRewriter {

    private static final Pattern pattern = Pattern.compile(decrypt(""));
    private static final String removedPart = decrypt("");

    @Override
    Matcher createMatcher(final String text) {
        return pattern.matcher(text);
    }

    @Override
    String applyRewrite(final String text, final Matcher hintMatcher) {
        // Throws IllegalArgumentException unless the pattern defines exactly two capturing groups,
        // which the group(1) and group(2) calls below rely on.
        org.springframework.util.Assert.isTrue(hintMatcher.groupCount() == 2);

        final String matched = hintMatcher.group();

        final String first = hintMatcher.group(1);
        // replaceAll treats removedPart as a regex, so every match of it inside the first group is
        // removed, not just the first.
        final String strippedFirst = first.replaceAll(removedPart, "");
        final String second = hintMatcher.group(2);

        // String.replace swaps every literal occurrence of the matched text, so identical spans
        // elsewhere in the text are rewritten at the same time.
        return text.replace(matched, new StringBuilder(strippedFirst).append("").append(second).toString());
    }

    /**
     * Decodes a string constant that is stored in encoded form.
     */
    private static String decrypt(final String value) {
        // XORs each character with one of five keys chosen by index modulo 5, so applying it twice
        // restores the input; the result is interned.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
