/*
 * Pads the millisecond field of a date string to three digits, so that the string matches a
 * pattern exactly. The pattern is parsed into tokens, and a regex is built for the whole pattern
 * plus a second one that captures only the millisecond field. The captured digits are right-padded
 * with zeros and spliced back at the same position. Input whose pattern has neither millisecond
 * token, or whose digits already number three or more, is returned unchanged.
 */
package com.lannevan.core.kernel.datepattern.tokens;

import com.lannevan.core.api.datepattern.DatePatternFormatBuilder;
import com.lannevan.core.api.datepattern.DatePattern;
import com.lannevan.core.api.datepattern.PatternBuilder;
import com.lannevan.core.api.datepattern.DatePatternSymbol;
import com.lannevan.core.kernel.util.PatternCache;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.Assert;

/**
 * Utility to support exact matching for milliseconds.
 */
public class DateMillisecUtil {
    /**
     * Creates a new fixer per call, so no state is kept between calls; the parsed pattern and
     * compiled regexes come from caches.
     */
    public static String fixMillisecs(String input, String pattern, Locale locale) {
        return new MillisecFixer(input, pattern, locale).fix();
    }

    private static class MillisecFixer {

        /*
         * A valid date input string that will be inspected/corrected.
         */
        private final String input;

        /*
         * The date pattern tokenized into fields.
         */
        private final DatePattern builder;

        /*
         * The locale to resolve localized elements.
         */
        private final Locale locale;

        /*
         * A regex built from the whole pattern, used to compare group counts.
         */
        private final Pattern zonePattern;

        private MillisecFixer(final String input, final String pattern, final Locale locale) {
            this.input = input;
            this.builder = DatePatternFormatBuilder.parseCached(pattern);
            this.locale = locale;
            zonePattern = PatternCache.compile(PatternBuilder.build(builder, locale));
        }

        private String fix() {
            // SS is checked before S, so a pattern holding both has only its SS field fixed.
            if (builder.hasTokenValue(DatePatternSymbol.SS.name())) {
                return fixField(DatePatternSymbol.SS);
            }

            if (builder.hasTokenValue(DatePatternSymbol.S.name())) {
                return fixField(DatePatternSymbol.S);
            }

            return input;
        }

        /**
         * Sanitize the {@link DatePatternSymbol}.
         * @param field to match
         */
        private String fixField(final DatePatternSymbol field) {
            final Matcher matcher = buildMatcher(field);
            // Group 1 is the capture that buildForField adds around the millisecond field.
            final String rawNumber = matcher.group(1);

            // Three or more digits are left alone, e.g. "1234" is not truncated.
            if (rawNumber.length() >= 3) {
                return input;
            }

            // Right-padding keeps the fractional value, e.g. "5" becomes "500" and "12" becomes
            // "120".
            final String paddedNumber = padToThree(rawNumber);
            return new StringBuilder(input)
                    .replace(matcher.start(1), matcher.end(1), paddedNumber)
                    .toString();
        }

        private Matcher buildMatcher(final DatePatternSymbol field) {
            final Pattern singleZonePattern = PatternCache.compile(PatternBuilder.buildForField(builder, locale, field));
            final Matcher matcher = singleZonePattern.matcher(input);

            // Spring's Assert throws IllegalArgumentException if the input does not fully match,
            // so callers must pass a string that fits the pattern.
            Assert.isTrue(matcher.matches());
            Assert.isTrue(hasExpectedGroups(matcher));

            return matcher;
        }

        private boolean hasExpectedGroups(final Matcher matcher) {
            // groupCount comes from the compiled pattern, so no match is run here; this only
            // checks that the field regex adds exactly one capture to the whole-pattern regex.
            return matcher.groupCount() == (zonePattern.matcher(input).groupCount() + 1);
        }

        /**
         * Pad given String with zeros.
         * @param rawNumber original {@link String}
         * @return padded String
         */
        private String padToThree(final String rawNumber) {
            final StringBuilder paddedNumber = new StringBuilder(rawNumber);

            // A do-while appends at least one zero, which is safe because fixField calls this only
            // for fewer than three digits.
            do {
                paddedNumber.append("0");
            } while (!(paddedNumber.length() >= 3));

            return paddedNumber.toString();
        }

    }

}
