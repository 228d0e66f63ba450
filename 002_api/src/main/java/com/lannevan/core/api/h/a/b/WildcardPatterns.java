/*
 * Turns wildcard text containing '*' and '?' into regular-expression text, with helpers to unquote
 * escapes and test entry text for a substring. Its three patterns and seven message strings are
 * built once in the static initializer from XOR-encoded constants, so decode must run before any
 * of the methods. toRegex and normalizePattern each scan their input with a grouped pattern and
 * use the group helpers to choose a replacement for each match. They read the shared
 * WildcardFilter.flag and BinaryPayload.counter, and normalizePattern may flip that flag.
 */
package com.lannevan.core.api.h.a.b;

import com.lannevan.core.api.util.BinaryPayload;
import com.lannevan.core.api.util.ResultEntry;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

class WildcardPatterns {
    private static final char ANY_CHARS = '*';
    private static final char ONE_CHAR = '?';
    private static final String defaultValue;
    private static final String separator;
    private static final String suffix;
    private static final String EMPTY = "";
    private static final Pattern escapePattern;
    private static final Pattern tokenPattern;
    private static final Pattern wildcardPattern;
    /**
     * Indexes 0 to 2 are used by normalizePattern and indexes 3 to 6 by toRegex.
     */
    private static final String[] messages = new String[7];

    static {
        defaultValue = decode("");
        suffix = decode("");
        separator = decode("");
        messages[0] = decode("");
        messages[1] = decode("");
        messages[2] = decode("");
        messages[3] = decode("");
        messages[4] = decode("");
        messages[5] = decode("");
        messages[6] = decode("");
        // Each pattern is built by putting the '*' and '?' characters into a decoded template;
        // MessageFormat, unlike String.format, treats single quotes in its template as quoting.
        escapePattern = Pattern.compile(String.format(decode(""), ANY_CHARS, ONE_CHAR));
        tokenPattern = Pattern.compile(MessageFormat.format(decode(""), ANY_CHARS, ONE_CHAR, decode("")));
        wildcardPattern = Pattern.compile(MessageFormat.format(decode(""), ANY_CHARS, ONE_CHAR));
    }

    // Reverses the XOR encoding of the stored string constants.
    private static String decode(String value) {
        // The key repeats every five characters, so index 7 uses the same key as index 2 because 7
        // % 5 = 2; XOR is its own inverse, so the same loop both encodes and decodes.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Swaps each escapePattern match for its group 1 text, taken literally; text between matches
     * is copied unchanged by appendTail.
     */
    static String quoteEscapes(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = escapePattern.matcher(str);
        // When the shared flag is set, the first pass runs before any match has been searched.
        boolean skipFind = WildcardFilter.flag;
        while (skipFind || matcher.find()) {
            skipFind = false;
            matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(matcher.group(1)));
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    /**
     * Returns the input unchanged unless at least one group 4 or group 5 match was rewritten; z
     * records that.
     */
    static String toRegex(String str) {
        boolean flag = WildcardFilter.flag;
        Matcher matcher = wildcardPattern.matcher(str);
        StringBuffer stringBuffer = new StringBuffer();
        boolean z = false;
        if (flag) {
            BinaryPayload.counter++;
        }
        boolean skipFind = flag;
        while (skipFind || matcher.find()) {
            skipFind = false;
            if (hasCaptured(matcher)) {
                // quoteReplacement stops '$' and '\' in the captured text from being read as group
                // references by appendReplacement.
                matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(firstCapturedGroup(matcher)));
            } else if (hasGroupFour(matcher)) {
                z = true;
                // messages[6] is passed unquoted, so any '$' or '\' in it is treated as
                // replacement syntax.
                matcher.appendReplacement(stringBuffer, messages[6]);
            } else if (hasGroupFive(matcher)) {
                z = true;
                matcher.appendReplacement(stringBuffer, "");
            } else if (hasGroupSix(matcher)) {
                throw new IllegalArgumentException(messages[3]);
            } else {
                // Any other match is wrapped between messages[4] and messages[5], with the matched
                // text taken literally.
                matcher.appendReplacement(stringBuffer, messages[4] + Matcher.quoteReplacement(matcher.group(0)) + messages[5]);
            }
        }
        matcher.appendTail(stringBuffer);
        if (!z) {
            return str;
        }
        return stringBuffer.toString();
    }

    /**
     * Unlike toRegex, the rewritten text is always returned, even when nothing changed.
     */
    static String normalizePattern(String str) {
        boolean flag = WildcardFilter.flag;
        Matcher matcher = tokenPattern.matcher(str);
        StringBuffer stringBuffer = new StringBuffer();
        boolean skipFind = flag;
        while (skipFind || matcher.find()) {
            skipFind = false;
            if (hasCaptured(matcher)) {
                matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(firstCapturedGroup(matcher)));
            } else if (hasGroupFour(matcher)) {
                matcher.appendReplacement(stringBuffer, messages[2]);
            } else if (hasGroupFive(matcher)) {
                matcher.appendReplacement(stringBuffer, "");
            } else if (hasGroupSix(matcher)) {
                throw new IllegalArgumentException(messages[0]);
            } else if (hasGroupSeven(matcher)) {
                matcher.appendReplacement(stringBuffer, messages[1] + Matcher.quoteReplacement(matcher.group(7)));
            } else {
                // tokenPattern is expected to set one of groups 1 to 7 on every match; a match
                // with none of them stops the scan.
                throw new IllegalStateException();
            }
        }
        matcher.appendTail(stringBuffer);
        String normalized = stringBuffer.toString();
        if (BinaryPayload.counter == 0) {
            return normalized;
        }
        // Only when BinaryPayload.counter is non-zero does this invert the shared flag that
        // quoteEscapes, toRegex and this method read.
        WildcardFilter.flag = !flag;
        return normalized;
    }

    private static boolean hasCaptured(Matcher matcher) {
        return firstCapturedGroup(matcher) != null;
    }

    /**
     * Returns the first non-null group among 1 to 3, or null. For example, with group 1 unmatched
     * and group 2 holding "ab", the result is "ab"; a group that matched empty text counts as
     * captured.
     */
    private static String firstCapturedGroup(Matcher matcher) {
        for (int i = 1; i <= 3; i++) {
            if (matcher.group(i) != null) {
                return matcher.group(i);
            }
        }
        return null;
    }

    private static boolean hasGroupFour(Matcher matcher) {
        return matcher.group(4) != null;
    }

    private static boolean hasGroupFive(Matcher matcher) {
        if (matcher.group(5) != null) {
            return true;
        }
        return false;
    }

    private static boolean hasGroupSix(Matcher matcher) {
        return matcher.group(6) != null;
    }

    private static boolean hasGroupSeven(Matcher matcher) {
        if (matcher.group(7) != null) {
            return true;
        }
        return false;
    }

    /**
     * z selects a case-sensitive search; false ignores case. Both StringUtils calls return false
     * when either the text or str is null.
     */
    static boolean containsText(ResultEntry resultEntry, String str, boolean z) {
        return z ? StringUtils.contains(resultEntry.getText(), str) : StringUtils.containsIgnoreCase(resultEntry.getText(), str);
    }
}
