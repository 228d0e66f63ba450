/*
 * Formats a fixed instant with a long zone-name pattern and builds a strategy from the same
 * pattern and locale. It then expects the strategy's date regex to find exactly that timestamp
 * inside a log line.
 */
package com.lannevan.core.api.split;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The date regex of a strategy finds the timestamps that its date format writes.
 */
public class SplitStrategyTest {

    @Test
    public void theDateRegexOfALongZoneFormatFindsLongZoneNames() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzzz", Locale.US);
        // A region zone makes zzzz write its full name. Because the instant is the epoch, the
        // output is fixed.
        format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        String timestamp = format.format(new Date(0));
        SplitStrategy strategy = SplitStrategy.factory().datePattern("yyyy-MM-dd HH:mm:ss zzzz").setLocale(Locale.US)
                .build();

        Matcher matcher = Pattern.compile(strategy.getDateRegex()).matcher(timestamp + " INFO started");
        assertTrue(matcher.find());
        // The match must equal the timestamp, so it covers the whole zone name and stops before "
        // INFO".
        assertEquals(timestamp, matcher.group());
    }
}
