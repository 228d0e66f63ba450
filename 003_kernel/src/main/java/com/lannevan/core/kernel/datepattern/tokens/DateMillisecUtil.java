package com.lannevan.core.kernel.datepattern.tokens;

import com.lannevan.core.api.datetime.format.DatePatternFormatBuilder;
import com.lannevan.core.api.datetime.format.Match;
import com.lannevan.core.api.datetime.format.PatternBuilder;
import com.lannevan.core.api.datetime.format.PatternField;
import com.lannevan.core.kernel.util.PatternCache;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.Assert;

/**
 * Utility to support exact matching for milliseconds.
 */
public class DateMillisecUtil {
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
        private final Match builder;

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
            this.builder = DatePatternFormatBuilder.parse(pattern);
            this.locale = locale;
            zonePattern = PatternCache.compile(PatternBuilder.build(builder, locale));
        }

        private String fix() {
            if (builder.hasField(PatternField.SS.name())) {
                return fixField(PatternField.SS);
            }

            if (builder.hasField(PatternField.S.name())) {
                return fixField(PatternField.S);
            }

            return input;
        }

        /**
         * Sanitize the {@link PatternField}.
         * @param field to match
         */
        private String fixField(final PatternField field) {
            final Matcher matcher = buildMatcher(field);
            final String rawNumber = matcher.group(1);

            if (rawNumber.length() >= 3) {
                return input;
            }

            final String paddedNumber = padToThree(rawNumber);
            return new StringBuilder(input)
                    .replace(matcher.start(1), matcher.end(1), paddedNumber)
                    .toString();
        }

        private Matcher buildMatcher(final PatternField field) {
            final Pattern singleZonePattern = PatternCache.compile(PatternBuilder.buildForField(builder, locale, field));
            final Matcher matcher = singleZonePattern.matcher(input);

            Assert.isTrue(matcher.matches());
            Assert.isTrue(hasExpectedGroups(matcher));

            return matcher;
        }

        private boolean hasExpectedGroups(final Matcher matcher) {
            return matcher.groupCount() == (zonePattern.matcher(input).groupCount() + 1);
        }

        /**
         * Pad given String with zeros.
         * @param rawNumber original {@link String}
         * @return padded String
         */
        private String padToThree(final String rawNumber) {
            final StringBuilder paddedNumber = new StringBuilder(rawNumber);

            do {
                paddedNumber.append("0");
            } while (!(paddedNumber.length() >= 3));

            return paddedNumber.toString();
        }

    }

}
