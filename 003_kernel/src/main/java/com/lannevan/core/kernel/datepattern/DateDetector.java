package com.lannevan.core.kernel.datepattern;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.kernel.autofind.SplitFilter;
import com.lannevan.core.kernel.datepattern.normalize.RewriteChain;
import com.lannevan.core.kernel.datepattern.tokens.ScaleFactors;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.timestamp.parser.DateParserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detects dates and returns it in the form of extracted pattern
 */
public class DateDetector extends SplitFilter<DetectedPattern> {

    /**
     * Within a run of consecutive entries from the same task, only the first two are considered,
     * and the later one is kept.
     */
    private static final int MAX_DUPLICATES = 2;
    private static final int DEFAULT_MIN_LENGTH = 6;

    private final FlaggedDescriptor config;
    private final TextDetector engine;
    private final int minLength;

    /**
     * Creates new instance of the date detector
     *
     * @return new instance of the date detector
     */
    public static DateDetector create() {
        return create(null);
    }

    /**
     * Creates new instance of the date detector
     *
     * @param hints provide hints on data parsing
     * @return new instance of the date detector
     */
    public static DateDetector create(DataSource hints) {
        return new DateDetector(DEFAULT_MIN_LENGTH, new UuidKey(), true, hints);
    }

    /**
     * Creates new instance of the date detector
     *
     * @param config defines configuration instance
     * @param hints  provide hints on data parsing
     * @return new instance of the date detector
     */
    public static DateDetector create(FlaggedDescriptor config, DataSource hints) {
        return new DateDetector(DEFAULT_MIN_LENGTH, config, true, hints);
    }

    /**
     * Creates new instance of the date detector
     *
     * @param minLength minimum detected date length
     * @param hints     provide hints on data parsing
     * @return new instance of the date detector
     */
    public static DateDetector create(int minLength, DataSource hints) {
        return new DateDetector(minLength, new UuidKey(), true, hints);
    }

    /**
     * Private constructor
     *
     * @param minLength minimum detected date length
     * @param config    configuration instance
     * @param normalize indicates if the engine should execute normalization rules
     * @param hints     provide hints on data parsing
     */
    private DateDetector(int minLength, FlaggedDescriptor config, boolean normalize, DataSource hints) {
        this.minLength = minLength;
        this.config = config;
        // Every factory method passes true, so input is always normalized.
        this.engine = new TextDetector(normalize, hints);
    }

    @Override
    public DetectedPattern analyze(List<? extends ResultEntry> entries) {
        return detect(entries, null);
    }

    /**
     * Attempts to detect date pattern from response list (analyses complete response set at once)
     *
     * @param entries response list
     * @param locale  identifies current locale
     * @return detected date pattern
     */
    public DetectedPattern detect(List<? extends ResultEntry> entries, Locale locale) {
        // Each deduplicated entry proposes its own pattern. The first pattern that matches every
        // entry within the alignment window is returned. An empty list gives an invalid pattern.
        List<ResultEntry> responses = dedupe(entries);
        for (ResultEntry entry : responses) {
            // Checked once per candidate entry. A cancelled run returns an invalid pattern rather
            // than a partial result.
            if (config.isSystem()) {
                return new DetectedPattern();
            }
            DetectedPattern result = detect(entry.getText(), locale);
            // countMatches equals the size only when every entry matched and every match start
            // lies inside the window.
            if (countMatches(result, responses) == responses.size()) {
                return result;
            }
        }
        return new DetectedPattern();
    }

    /**
     * Removes duplicated entries from responses
     *
     * @param entries responses that may contain duplicated entries
     * @return list of responses filtered from duplicated entries
     */
    private List<ResultEntry> dedupe(List<? extends ResultEntry> entries) {
        List<ResultEntry> result = new ArrayList<>();
        List<? extends ResultEntry> items = keepNonBlank(entries);

        ResultEntry last = null;
        EntryHeader current = null;
        int repeat = 0;

        // An empty list skips the loop and returns an empty result.
        if (!items.isEmpty()) {
            current = items.get(0).getSource();
        }

        for (ResultEntry entry : items) {
            if (entry != null) {
                // Example: tasks A, A, A, B give [second A, B]. A task that reappears after
                // another task starts a new run and contributes again.
                if (current.equals(entry.getSource())) {
                    repeat++;
                    if (repeat > MAX_DUPLICATES) {
                        continue;
                    }
                    last = entry;
                } else {
                    // A run is flushed only when the task changes. The last run is added after the
                    // loop.
                    result.add(last);
                    current = entry.getSource();
                    last = entry;
                    repeat = 1;
                }
            }
        }
        if (last != null && !result.contains(last)) {
            result.add(last);
        }

        return result;
    }

    /**
     * Counts number of matching entries for detected pattern including alignment check
     *
     * @param pattern detected pattern
     * @param entries response list
     * @return number of matching entries
     */
    private int countMatches(DetectedPattern pattern, List<ResultEntry> entries) {
        List<Integer> positions = new ArrayList<>();

        // buildPattern returns "" when text is blank or locale is null. That case is rejected by
        // the minLength check in findMatchStart.
        Pattern target = Pattern.compile(pattern.buildPattern());
        int count = 0;
        int position;

        for (ResultEntry entry : entries) {
            position = findMatchStart(target, pattern, entry.getText());
            if (position != -1) {
                positions.add(position);
                count++;
            }
        }

        if (!positions.isEmpty()) {
            int total = 0;
            for (int value : positions) {
                total += value;
            }
            // Integer division truncates, so positions 3 and 4 average to 3.
            int average = total / positions.size();
            int start = ScaleFactors.scaleDown(average);
            int end = ScaleFactors.scaleUp(average);
            // Each matched position outside the window decrements the count. Unmatched entries
            // were never counted.
            for (int value : positions) {
                if (!(value >= start) || !(value <= end)) {
                    count--;
                }
            }
        }
        return count;
    }

    /**
     * Finds start of the provided pattern in provided text
     *
     * @param result  regex pattern
     * @param pattern provides pattern detection context
     * @param text    text to search for pattern match
     * @return position of the first pattern match start
     */
    private int findMatchStart(Pattern result, DetectedPattern pattern, String text) {
        // Pattern text shorter than minLength is rejected before the regex runs. This also rejects
        // the "" default text.
        if (pattern.getText().length() < minLength) {
            return -1;
        }

        // Matching runs on the rewritten text, so positions are offsets in the rewritten form, not
        // in the original.
        String source = RewriteChain.rewrite(text);

        Matcher matcher = result.matcher(source);
        // Only the first regex match is checked. It must also parse as a date, or -1 is returned
        // even if a later match would parse.
        if (matcher.find() && DateParserUtil.parse(matcher.group(), pattern.getText(), pattern.getLocale()) != null) {
            return matcher.start();
        }

        return -1;
    }


    /**
     * Attempts to detect date pattern from provided text
     *
     * @param text text to detect pattern from
     * @return detected date pattern (if active bit is set to <code>false</code>, no pattern has been found)
     */
    public DetectedPattern detect(String text) {
        return detect(text, null);
    }

    /**
     * Attempts to detect date pattern from provided text
     *
     * @param text   text to detect pattern from
     * @param locale identifies current locale
     * @return detected date pattern (if active bit is set to <code>false</code>, no pattern has been found)
     */
    public DetectedPattern detect(String text, Locale locale) {
        DetectedPattern result;
        // With a locale, only that locale is searched. Otherwise the engine uses its candidate
        // set: the default or hinted locale plus a fixed list.
        if (locale != null) {
            result = engine.lookupIn(text, toLocaleSet(locale));
        } else {
            result = engine.lookup(text);
        }

        // The engine's pattern must also pass the length, regex and parse checks against the same
        // text. Otherwise an invalid pattern is returned.
        if (findFirstMatch(result, text) == -1) {
            return new DetectedPattern();
        }
        return result;
    }

    /**
     * Detects date pattern start in provided text
     *
     * @param pattern start search with this pattern
     * @param text    text to search for date pattern
     * @return position of first found match or <code>-1</code> if no match has been found
     */
    private int findFirstMatch(DetectedPattern pattern, String text) {
        Pattern result = Pattern.compile(pattern.buildPattern());
        return findMatchStart(result, pattern, text);
    }

    /**
     * Creates locale set for search which contains the locale provided as argument
     *
     * @param locale locale to put into the set
     * @return locale set which contains single locale
     */
    private static Set<Locale> toLocaleSet(Locale locale) {
        return new HashSet<>(Arrays.asList(locale));
    }
}
