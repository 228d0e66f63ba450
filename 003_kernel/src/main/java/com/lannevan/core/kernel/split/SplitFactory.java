/*
 * Builds regex splitters from an entry header and tests text against a header's delimiter. A null
 * strategy or any strategy not of REGEX type gives an empty Optional or false. It also holds a
 * static counter shared process-wide: splitSection and splitTrailing read it, and splitLeading
 * raises it.
 */
package com.lannevan.core.kernel.split;

import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.parsing.TextConverter;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.parsing.Splitter;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates regex splitters for tail tasks
 */
public class SplitFactory {

    /**
     * Starts at 0. splitLeading increments it when AbstractTask.taskStateFlag is set.
     */
    public static int counter;

    private SplitFactory() {
    }

    /**
     * @param content test chunk content for delimiter match
     * @param strategy strategy with pattern
     */
    public static boolean matches(String content, SplitStrategy strategy) {
        if (!isRegexStrategy(strategy)) {
            return false;
        }
        // Compiled again on each call with MULTILINE; an invalid expression raises
        // IllegalArgumentException from SplitterBuilder.compile.
        Pattern pattern = SplitterBuilder.compile(strategy.getEntryDelimiter());
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    public static Optional<Splitter> create(EntryHeader tailTask) {
        if (!isRegexStrategy(tailTask.getSplitStrategy())) {
            return Optional.empty();
        }

        return Optional.of(new SplitterBuilder(tailTask).build());
    }

    public static Optional<Splitter> create(EntryHeader tailTask, TextConverter customizer) {
        if (!isRegexStrategy(tailTask.getSplitStrategy())) {
            return Optional.empty();
        }

        // The customizer also rewrites the delimiter before it is compiled.
        return Optional.of(new SplitterBuilder(tailTask, customizer).build());
    }

    private static boolean isRegexStrategy(SplitStrategy strategy){
        return strategy != null && strategy.getEntryDelimiterType().equals(SplitStrategy.EntryDelimiterType.REGEX);
    }
}
