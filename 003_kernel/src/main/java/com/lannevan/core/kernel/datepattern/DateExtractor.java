/*
 * Scans one fixed text for substrings matching a date pattern, keeps only those that parse
 * strictly and fall inside a year window, and stores them as candidates grouped by match offset.
 * search records at most one candidate per call, while tryParse only reports whether any match
 * parses and records nothing. getAll merges the per-offset groups into one set in reversed
 * candidate order, and getFirst and toString read from that set. The store is seeded with a
 * default candidate in the constructor, before any search runs.
 */
package com.lannevan.core.kernel.datepattern;

import com.lannevan.core.api.datepattern.DatePattern;
import com.lannevan.core.api.datepattern.PatternBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * DateExtractor class grunts through a provided String in an effort to find
 * date patterns, checks that they parse and collects the candidates found.
 */
public class DateExtractor {

    /**
     * Number of characters of context captured on each side of a match by textBefore and
     * textAfter.
     */
    private static final int WINDOW_SIZE = 60;

    private static final int MIN_YEAR = 1985;
    /**
     * Computed once at class load as the current year plus one, so the upper bound does not
     * advance while a long-running process stays up.
     */
    private final static int MAX_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    /**
     * Decoded once at class load: index 0 is the exception message, 1 and 2 are format fragments
     * that switch on the year check, and 3 is the noise regex.
     */
    private static final String[] STRINGS = new String[] {decrypt(""), decrypt(""), decrypt(""), decrypt("")};

    /**
     * Candidates keyed by their offset; each group is a LimitedSortedSet created with capacity 5.
     */
    private final Map<Integer, LimitedSortedSet<DetectionCandidate>> resultsByKey;
    private final String text;
    /**
     * Per-instance copies of the year bounds, read by checkYear.
     */
    private int minYear;
    private int maxYear;


    public DateExtractor(final String text) {
        this.text = text;
        this.minYear = MIN_YEAR;
        this.maxYear = MAX_YEAR;
        this.resultsByKey = new HashMap<Integer, LimitedSortedSet<DetectionCandidate>>();
        // Seeds the store with a no-argument candidate under whatever offset that candidate
        // reports.
        addResult(new DetectionCandidate());
    }


    /**
     * Creates the offset's group lazily on first use, so candidates with equal offsets share one
     * size-limited group.
     */
    private void addResult(final DetectionCandidate candidate) {
        LimitedSortedSet<DetectionCandidate> results = this.resultsByKey.get(candidate.getOffset());
        if (results == null) {
            results = new LimitedSortedSet<>(5);
            this.resultsByKey.put(candidate.getOffset(), results);
        }
        results.add(candidate);
    }


    /**
     * Uses the pattern's own locale for both the regex build and the date parse.
     */
    public void search(final DatePattern pattern) {
        extract(this.text, pattern.getLocale(), pattern);
    }


    /**
     * Finds a pattern from the search, prepares it for parsing and then tries to parse it returning true
     * indicating a valid parsing or false if the parsing fails.
     */
    public boolean tryParse(final DatePattern pattern) {
        boolean result = false;
        final Locale locale = pattern.getLocale();
        final Pattern p = Pattern.compile(PatternBuilder.build(pattern, locale));
        final Matcher m = p.matcher(this.text);
        // Matches that are noise, fail strict parsing or fail the year check are skipped; the
        // first one that passes all three ends the loop.
        while (m.find()) {
            final String formattedValue = m.group();
            if (isNoise(formattedValue)) {
                continue;
            }
            try {
                final String format = pattern.toPatternString();
                final Date date = parseDate(format, formattedValue, locale);
                checkYear(format, date);
                result = true;
            } catch (final ParseException e) {
                continue;
            }
            // Reached only after a successful parse, so later matches are never examined.
            break;
        }
        return result;
    }



    /**
     * Walks matches until the first one that survives noise filtering, strict parsing and the year
     * check, records it with its surrounding context and returns, so any later matches are
     * ignored.
     */
    private void extract(final String text, final Locale locale, final DatePattern pattern) {
        final String patternString = PatternBuilder.build(pattern, locale);
        final Pattern p = Pattern.compile(patternString);
        final Matcher m = p.matcher(text);
        while (m.find()) {
            try {
                final String formattedValue = m.group();
                if (isNoise(formattedValue)) {
                    continue;
                }
                final String format = pattern.toPatternString();
                checkYear(format, parseDate(format, formattedValue, locale));
                String precedingText = textBefore(text, m.start(), WINDOW_SIZE);
                String followingText = textAfter(text, m.end(), WINDOW_SIZE);
                // In strict mode this return abandons the whole search without recording anything,
                // instead of moving on to the next match.
                if (pattern.getStrict() && startsWithPrefix(followingText)) {
                    return;
                }
                int offset = m.start();
                final int lastIndex = precedingText.lastIndexOf('\n');
                if (precedingText.length() > 0 && lastIndex != -1 && precedingText.trim().isEmpty()) {
                    // If the preceding window is only whitespace and holds a newline, the offset
                    // and context are cut back to that newline: a match at 100 whose last newline
                    // sits at window index 50 gets offset 100-50-1 = 49 and keeps the characters
                    // after the newline.
                    offset = offset - lastIndex - 1;
                    precedingText = precedingText.substring(lastIndex + 1);
                } else if (precedingText.length() > 0 && lastIndex == (precedingText.length() - 1)) {
                    offset = 0;
                    precedingText = "";
                }
                addResult(new DetectionCandidate(pattern, patternString, precedingText, followingText, locale, offset, formattedValue));
                return;
            } catch (final ParseException e1) {
                // A ParseException from either parsing or the year check just moves on to the next
                // match.
                continue;
            }
        }
    }

    /**
     * Upper-cases and trims before a whole-string regex match, so the noise regex must cover the
     * entire value.
     */
    private boolean isNoise(final String value) {
        boolean result = false;
        if (value.toUpperCase().trim().matches(STRINGS[3])) {
            result = true;
        }
        return result;
    }

    private boolean startsWithPrefix(final String text) {
        return (text.startsWith(""));
    }

    /**
     * Clamps the window start at 0, so pos 25 with size 60 yields text[0,25).
     */
    private String textBefore(final String text, final int pos, final int size) {
        int windowStart = pos - size;
        if (windowStart <= 0) {
            windowStart = 0;
        }
        return text.substring(windowStart, pos);
    }

    /**
     * Clamps the window end at the text length, so pos 90 in a 100-character text yields the last
     * 10 characters.
     */
    private String textAfter(final String text, final int pos, final int size) {
        final int windowEnd = pos + size;
        return text.substring(pos, (windowEnd > text.length()) ? text.length() : windowEnd);
    }

    /**
     * A new non-lenient SimpleDateFormat per call rejects out-of-range fields such as month 13
     * instead of rolling them over. parse(String) reads from the start of the value and may leave
     * trailing characters unused.
     */
    private Date parseDate(final String pattern, final String formattedValue, final Locale locale) throws ParseException {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setLenient(false);
        return format.parse(formattedValue);
    }

    /**
     * Only formats containing one of the two year fragments are range-checked. An out-of-range
     * year is thrown as a ParseException, so callers treat it like a parse failure; with MIN_YEAR
     * 1985, a parsed 1984 is rejected.
     */
    private void checkYear(final String format, final Date date) throws ParseException {
        if (format.contains(STRINGS[1]) || format.contains(STRINGS[2])) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            final int yearValue = cal.get(Calendar.YEAR);
            if (yearValue < this.minYear || yearValue > this.maxYear) {
                throw new ParseException(STRINGS[0], 0);
            }
        }
    }



    public String getText() {
        return this.text;
    }


    /**
     * Because getAll reverses the order, this is the greatest candidate by compareTo; it throws
     * NoSuchElementException if the merged set is empty.
     */
    public DetectionCandidate getFirst() {
        return getAll().iterator().next();
    }


    public Set<DetectionCandidate> getAll() {
        // Rebuilt on every call; the TreeSet drops candidates that compare equal to one already
        // added, even when they come from different offsets.
        final Set<DetectionCandidate> all = new TreeSet<>(new Comparator<DetectionCandidate>() {

            @Override
            public int compare(final DetectionCandidate o1, final DetectionCandidate o2) {
                return o1.compareTo(o2) * -1;
            }
        });

        for (final LimitedSortedSet<DetectionCandidate> results : this.resultsByKey.values()) {
            all.addAll(results.toSet());
        }
        return all;
    }


    @Override
    public String toString() {
        final StringBuilder values = new StringBuilder();
        for (final DetectionCandidate candidate : getAll()) {
            values.append(candidate.toEntry().getSource()).append("\n");
        }
        return values.toString();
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
                    key = 27;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
