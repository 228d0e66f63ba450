/*
 * Normalizes suffixes on each match of an encoded pattern. The first drop regex is stripped from
 * the matched hint, and the second drop value is appended depending on a contains check.
 * AbstractRewriter's loop applies this once per match.
 */
package com.lannevan.core.kernel.datepattern.normalize;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SuffixRewriter extends AbstractRewriter {

    /**
     * drops[0] is used as a regex to remove parts of a hint; drops[1] is the literal suffix that
     * may be appended.
     */
    private static final String[] drops = new String[] {decrypt(""), decrypt("")};
    private static final Pattern pattern = Pattern.compile(decrypt(""));

    @Override
    Matcher createMatcher(final String text) {
        return pattern.matcher(text);
    }

    @Override
    String applyRewrite(final String text, final Matcher hintMatcher) {
        final String hint = hintMatcher.group();
        final String noneSuffixedHint = hint.replaceAll(drops[0], "");
        // The suffix is appended only when the contains check fails; otherwise the stripped hint
        // is used as is.
        final String hintWithSuffix = noneSuffixedHint.contains("") ? noneSuffixedHint : noneSuffixedHint + drops[1];
        // Replaces every literal occurrence of the hint in the text, not only the matched
        // position.
        return text.replace(hint, hintWithSuffix);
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
                    key = 32;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
