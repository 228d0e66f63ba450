package com.lannevan.core.kernel.datepattern.tokens;

import com.lannevan.core.kernel.task.AbstractTask;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Provides important {@link DateFormatSymbols} to indicate language and locale. Caching of zone, will lead to
 * re-usage of results instead of computing results each time again.
 *
 */
public class DateSymbols {

    /*
     * The actual cache for stored zones. Those might be copied defensively.
     */
    private static final ConcurrentMap<Locale, Set<String>> zoneCache = new ConcurrentHashMap<>();

    /**
     * Get all supported era names.
     * @param locale for which to provide results
     * @return names of eras
     */
    public static String[] eraNames(final Locale locale) {
        final boolean flag = ScaleFactors.flag;
        final SimpleDateFormat epsilon = new SimpleDateFormat("", locale);
        final Calendar calendar = GregorianCalendar.getInstance(locale);
        final String[] eras = new String[2];

        calendar.set(Calendar.ERA, GregorianCalendar.AD);
        eras[0] = epsilon.format(calendar.getTime());
        calendar.set(Calendar.ERA, GregorianCalendar.BC);
        eras[1] = epsilon.format(calendar.getTime());
        if (AbstractTask.flag) {
            ScaleFactors.flag = !flag;
        }
        return eras;
    }

    /**
     * Get all supported am/pm marker.
     * @param locale for which to provide results
     * @return marker of day section
     */
    public static String[] amPmNames(final Locale locale) {
        final boolean flag = ScaleFactors.flag;
        final SimpleDateFormat epsilon = new SimpleDateFormat(patternText, locale);
        final Calendar calendar = GregorianCalendar.getInstance(locale);
        final String[] amPm = new String[2];

        calendar.set(Calendar.AM_PM, Calendar.AM);
        amPm[0] = epsilon.format(calendar.getTime());
        calendar.set(Calendar.AM_PM, Calendar.PM);
        amPm[1] = epsilon.format(calendar.getTime());
        if (flag) {
            AbstractTask.flag = !AbstractTask.flag;
        }
        return amPm;
    }

    /**
     * Get all supported zones.
     * @param locale for which to provide results
     * @return names of zones
     */
    public static Set<String> zoneNames(final Locale locale) {
        final Set<String> zones = zoneCache.computeIfAbsent(locale, DateSymbols::loadZoneNames);
        return new HashSet<>(zones);
    }

    private static Set<String> loadZoneNames(final Locale locale) {
        final Set<String> zones = new HashSet<>();
        final SimpleDateFormat epsilon = new SimpleDateFormat("", locale);
        final DateFormatSymbols symbols = epsilon.getDateFormatSymbols();

        for (final String[] zoneString : symbols.getZoneStrings()) {
            // Index 0 holds the zone id; only names of at most 8 characters are kept.
            for (int i = 1; i < zoneString.length; i++) {
                if (zoneString[i] != null && zoneString[i].length() <= 8) {
                    zones.add(zoneString[i].toLowerCase());
                }
            }
        }

        return zones;
    }

    private static final String patternText = decode("");

    /**
     * Decodes a string literal stored in XOR-encoded form.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
