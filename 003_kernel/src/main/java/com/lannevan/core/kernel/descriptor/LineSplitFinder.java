package com.lannevan.core.kernel.descriptor;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.autofind.SplitFilter;
import com.lannevan.core.kernel.datepattern.DateDetector;
import com.lannevan.core.kernel.datepattern.DetectedPattern;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * Line based splitter: finds how the sample lines of a log are cut into entries.
 * <p>
 * An entry starts at the beginning of a line with its timestamp, possibly after a short text that is the same on
 * every entry (a bracket, a level, a line number). The finder looks for the date pattern the sample lines begin
 * with and makes the entry delimiter of it: a regex that matches the start of a line up to and including the
 * timestamp. If every sample line starts that way, each line is an entry of its own (the result is active);
 * otherwise entries run over several lines, from one delimiter to the next (inactive). A sample whose lines do not
 * begin with a timestamp is cut at every line. The result is valid only if the sample holds at least one line.
 */
public class LineSplitFinder extends SplitFilter<TaskDescriptor> {

    /** Delimiter that starts an entry at the beginning of every line. */
    static final String EVERY_LINE = "^";

    /** Number of sample lines searched for a leading timestamp. */
    private static final int MAX_PROBED_LINES = 25;

    /** Number of sample lines checked against the delimiter. */
    private static final int MAX_CHECKED_LINES = 2000;

    /** Longest text before the timestamp that still counts as the start of the line. */
    private static final int MAX_PREFIX_LENGTH = 40;

    /** The delimiter must start at least one of this many lines, else the timestamp is not the start of entries. */
    private static final int MAX_LINES_PER_ENTRY = 200;

    /** Characters escaped when a literal text is put into the delimiter. */
    private static final String REGEX_SPECIALS = "\\^$.|?*+()[]{}";

    private static final Pattern LINE_BREAK = Pattern.compile("\r\n|\r|\n");

    private final FlaggedDescriptor config;

    private final DataSource hints;

    /**
     * @param config
     *            context of the call; the search stops when it is cancelled
     * @param hints
     *            the data source of the sample, hints the date detection (host locale)
     */
    public LineSplitFinder(FlaggedDescriptor config, DataSource hints) {
        this.config = config;
        this.hints = hints;
    }

    @Override
    public TaskDescriptor analyze(List<? extends ResultEntry> readResource) {
        List<String> lines = collectLines(keepNonBlank(readResource));
        TaskDescriptor result = new TaskDescriptor();
        if (lines.isEmpty() || isCancelled()) {
            return result;
        }

        DetectedPattern pattern = findLeadingPattern(lines);
        if (pattern != null) {
            Pattern delimiter = buildDelimiter(pattern, lines);
            if (delimiter != null) {
                int starts = countMatchingLines(delimiter, lines);
                if (starts > 0 && (long) starts * MAX_LINES_PER_ENTRY >= lines.size()) {
                    result.withName(delimiter.pattern()).withTarget(pattern).hide();
                    if (starts == lines.size()) {
                        result.activate();
                    } else {
                        result.deactivate();
                    }
                    return result;
                }
            }
        }

        // no timestamp starts the entries: every line is an entry of its own
        return result.withName(EVERY_LINE).activate().hide();
    }

    private boolean isCancelled() {
        return config != null && config.isSystem();
    }

    /**
     * @return the non-blank lines of the entries, without the last line of an entry that was cut by the read
     */
    private List<String> collectLines(List<? extends ResultEntry> entries) {
        List<String> lines = new ArrayList<>();
        for (ResultEntry entry : entries) {
            String text = entry.getText();
            String[] split = LINE_BREAK.split(text, -1);
            int count = split.length;
            if (count > 1 && !endsWithLineBreak(text)) {
                count--;
            }
            for (int index = 0; index < count && lines.size() < MAX_CHECKED_LINES; index++) {
                if (StringUtils.isNotBlank(split[index])) {
                    lines.add(split[index]);
                }
            }
        }
        return lines;
    }

    private static boolean endsWithLineBreak(String text) {
        return text.endsWith("\n") || text.endsWith("\r");
    }

    /**
     * Detects the date pattern of each of the first lines and keeps those found near the start of their line.
     * 
     * @return the pattern found on most of these lines (the first one found on a tie), or {@code null}
     */
    private DetectedPattern findLeadingPattern(List<String> lines) {
        DateDetector detector = DateDetector.create(config, hints);
        Map<String, DetectedPattern> patterns = new LinkedHashMap<>();
        Map<String, Pattern> regexes = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();

        int probed = Math.min(lines.size(), MAX_PROBED_LINES);
        for (int index = 0; index < probed && !isCancelled(); index++) {
            String line = lines.get(index);
            DetectedPattern pattern = detector.detect(line);
            if (pattern.isInvalid()) {
                continue;
            }
            String key = pattern.getText() + '\n' + Objects.toString(pattern.getLocale());
            if (!regexes.containsKey(key)) {
                regexes.put(key, compile(pattern.buildPattern()));
                patterns.put(key, pattern);
            }
            Pattern regex = regexes.get(key);
            if (regex == null) {
                continue;
            }
            Matcher matcher = regex.matcher(line);
            if (matcher.find() && matcher.start() <= MAX_PREFIX_LENGTH) {
                counts.merge(key, 1, Integer::sum);
            }
        }

        String best = null;
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            if (best == null || count.getValue() > counts.get(best)) {
                best = count.getKey();
            }
        }
        return best == null ? null : patterns.get(best);
    }

    /**
     * Makes the delimiter of the date pattern: the start of the line, the text before the timestamp and the
     * timestamp. The text before it is taken literally when it is the same on all probed lines and holds no letter
     * or digit (a bracket, a space); otherwise it varies from entry to entry (a level, a host, a line number) and is
     * taken as any text up to the longest prefix allowed.
     * 
     * @return the delimiter, or {@code null} if the pattern makes no usable regex
     */
    private Pattern buildDelimiter(DetectedPattern pattern, List<String> lines) {
        String dateRegex = pattern.buildPattern();
        Pattern regex = compile(dateRegex);
        if (regex == null) {
            return null;
        }

        String commonPrefix = null;
        boolean samePrefix = true;
        int probed = Math.min(lines.size(), MAX_PROBED_LINES);
        for (int index = 0; index < probed; index++) {
            String line = lines.get(index);
            Matcher matcher = regex.matcher(line);
            if (!matcher.find() || matcher.start() > MAX_PREFIX_LENGTH) {
                continue;
            }
            String prefix = line.substring(0, matcher.start());
            if (commonPrefix == null) {
                commonPrefix = prefix;
            } else if (!commonPrefix.equals(prefix)) {
                samePrefix = false;
            }
        }
        if (commonPrefix == null) {
            return null;
        }

        StringBuilder delimiter = new StringBuilder(EVERY_LINE);
        if (samePrefix && !containsLetterOrDigit(commonPrefix)) {
            delimiter.append(escape(commonPrefix));
        } else {
            delimiter.append(".{0,").append(MAX_PREFIX_LENGTH).append('}');
        }
        delimiter.append("(?:").append(dateRegex).append(')');
        return compile(delimiter.toString());
    }

    private static int countMatchingLines(Pattern delimiter, List<String> lines) {
        int count = 0;
        for (String line : lines) {
            if (delimiter.matcher(line).lookingAt()) {
                count++;
            }
        }
        return count;
    }

    private static boolean containsLetterOrDigit(String text) {
        for (char c : text.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                return true;
            }
        }
        return false;
    }

    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (REGEX_SPECIALS.indexOf(c) >= 0) {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }

    private static Pattern compile(String regex) {
        if (StringUtils.isEmpty(regex)) {
            return null;
        }
        try {
            return Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            return null;
        }
    }
}
