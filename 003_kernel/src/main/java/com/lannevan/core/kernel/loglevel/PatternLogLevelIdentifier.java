/*
 * Identifies a message's log level by splitting the message into maximal runs of letters and
 * digits and looking each run up among the mapping's uppercased patterns. The constructor builds
 * two indexes. One maps each full pattern to its type, and the other maps each first character to
 * a set of keys made from the last character and the length. load normalizes the message, and
 * findLevel then walks it with a three-state machine, using the key set to reject most words
 * before building any substring. levelOrDefault turns the first hit, or the lack of one, into a
 * LogLevel; LogLevelIdentifierPerformanceChecker calls these three steps one by one.
 */
package com.lannevan.core.kernel.loglevel;

import com.lannevan.core.api.m.a.LogLevelType;
import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.api.search.engine.TailSource;
import com.lannevan.core.api.util.LogLevel;
import com.lannevan.core.api.util.LogLevelMapping;
import com.lannevan.core.kernel.state.KernelState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PatternLogLevelIdentifier implements EntryLoader
{
    /**
     * Maps an uppercased pattern to its type. If two types share a pattern, the type indexed later
     * replaces the earlier one.
     */
    private final Map<String, LogLevelType> typeByPattern;
    /**
     * For "WARN" the entry is 'W' -> {"N4"}. A word is looked up in typeByPattern only when its
     * first character, last character and length agree with such an entry.
     */
    private final Map<Character, Set<String>> patternsByFirstChar = new HashMap<>();
    private final LogLevelMapping levelProvider;
    /**
     * Taken from the TailSource count. Messages longer than this are cut to this many characters
     * before matching.
     */
    private final int maxLength;

    public PatternLogLevelIdentifier(TailSource settings)
    {
        int i = LogLevelIdentifierFactory.checkCount;
        this.typeByPattern = new HashMap<>();

        this.levelProvider = settings.getSource();
        this.maxLength = settings.getCount();
        indexPatterns();
        if (KernelState.flag)
        {
            LogLevelIdentifierFactory.checkCount = ++i;
        }
    }

    private void indexPatterns()
    {
        int i = LogLevelIdentifierFactory.checkCount;
        Iterator<? extends LogLevelType> types = this.levelProvider.getTypes().iterator();
        // While checkCount is non-zero, the first hasNext check of each loop is skipped.
        boolean skipTypeCheck = i != 0;
        while (skipTypeCheck || types.hasNext())
        {
            skipTypeCheck = false;
            LogLevelType type = types.next();
            Iterator<String> patternStrings = type.getPatternStrings().iterator();
            boolean skipPatternCheck = i != 0;
            while (skipPatternCheck || patternStrings.hasNext())
            {
                skipPatternCheck = false;
                String pattern = patternStrings.next().toUpperCase();
                typeByPattern.put(pattern, type);

                // Each pattern string must be non-empty, because charAt(0) throws on an empty one.
                char firstChar = pattern.charAt(0);
                char lastChar = pattern.charAt(pattern.length() - 1);
                Set<String> patterns = patternsByFirstChar.get(firstChar);
                if (patterns == null)
                {
                    patterns = new HashSet<>();
                    patternsByFirstChar.put(firstChar, patterns);
                }
                patterns.add(patternKey(lastChar, pattern.length()));
            }
        }
    }

    @Override
    public LogLevel load(String text)
    {
        String msg = normalize(text);
        return levelOrDefault(findLevel(msg));
    }

    String normalize(String s)
    {
        final String prefix = messages[1];
        // Truncation happens before the newline cut, so only the first maxLength characters are
        // searched. For "ERROR a\nWARN" only "ERROR a" remains.
        s = s.length() > maxLength ? s.substring(0, maxLength) : s;
        int ignoredMarkerIdx = s.indexOf(prefix);
        if (ignoredMarkerIdx >= 0)
        {
            s = s.substring(0, ignoredMarkerIdx);
        }

        return s;
    }

    /**
     * Scans the message word by word: a word whose first character starts some pattern is checked by its last
     * character and length against {@link #patternsByFirstChar}, then looked up as a whole. The level of the first
     * matching word is returned.
     */
    LogLevelType findLevel(String msg)
    {
        int i = LogLevelIdentifierFactory.checkCount;
        // Starting as if a separator had just been seen lets a word at index 0 be checked like any
        // other.
        CharMatchState state = CharMatchState.NON_ALPHANUMERIC_CHAR_SPOTTED;
        Set<String> patterns = null;
        int first = -1;
        for (int index = 0; index < msg.length(); index++)
        {
            char c = msg.charAt(index);
            boolean alphaNumeric = Character.isLetterOrDigit(c);
            switch (state)
            {
                case NON_ALPHANUMERIC_CHAR_SPOTTED:
                    if (alphaNumeric)
                    {
                        // Patterns are stored uppercased, so the first character is uppercased to
                        // make the lookup case-insensitive.
                        patterns = patternsByFirstChar.get(Character.toUpperCase(c));

                        if (patterns != null)
                        {
                            first = index;
                            state = CharMatchState.FIRST_ALPHANUMERIC_CHAR_MATCHED;
                            if (i == 0)
                            {
                                continue;
                            }
                        }
                        // A word whose first character starts no pattern is skipped until the next
                        // separator.
                        state = CharMatchState.FIRST_ALPHANUMERIC_CHAR_NOT_MATCHED;
                    }
                    break;
                case FIRST_ALPHANUMERIC_CHAR_MATCHED:
                    if (!alphaNumeric)
                    {
                        // The word spans first to index - 1. For "x: Warn disk" with pattern
                        // "WARN": 'x' has no entry, ':' resets, and 'W' at index 3 starts a
                        // candidate. The space at index 7 then checks 3..6, which gives key "N4"
                        // and then "WARN".
                        LogLevelType level = matchSubstring(msg, patterns, first, index - 1);

                        if (level != null)
                        {
                            return level;
                        }
                        state = CharMatchState.NON_ALPHANUMERIC_CHAR_SPOTTED;
                        if (i != 0)
                        {
                            throw new AssertionError(messages[0] + state);
                        }
                    }
                    break;
                case FIRST_ALPHANUMERIC_CHAR_NOT_MATCHED:
                    if (!alphaNumeric)
                    {
                        state = CharMatchState.NON_ALPHANUMERIC_CHAR_SPOTTED;
                        if (i != 0)
                        {
                            LogLevelType level = matchSubstring(msg, patterns, first, index - 1);

                            if (level != null)
                            {
                                return level;
                            }
                            throw new AssertionError(messages[0] + state);
                        }
                    }
                    break;
                default:
                    throw new AssertionError(messages[0] + state);
            }
        }
        // A candidate word that runs to the end of the message has no separator after it, so it is
        // checked here.
        if (state == CharMatchState.FIRST_ALPHANUMERIC_CHAR_MATCHED)
        {
            return matchSubstring(msg, patterns, first, msg.length() - 1);
        }

        // Null means no word matched, and levelOrDefault then uses the default level.
        return null;
    }

    private LogLevelType matchSubstring(String msg, Set<String> patterns, int start, int end)
    {
        // The key test needs only one character and the length. The uppercase substring and the
        // map lookup are built only for words that pass it.
        char lastChar = Character.toUpperCase(msg.charAt(end));
        String patternKey = patternKey(lastChar, end - start + 1);

        if (patterns.contains(patternKey))
        {
            String substring = msg.substring(start, end + 1).toUpperCase();
            LogLevelType level = typeByPattern.get(substring);

            if (level != null)
            {
                return level;
            }
        }

        return null;
    }

    private String patternKey(char lastChar, int length)
    {
        // The key is the last character followed by the decimal length, so 'N' and 4 give "N4".
        // The character always takes exactly one position, so two different pairs never give the
        // same key.
        return lastChar + "" + length;
    }

    LogLevel levelOrDefault(LogLevelType level)
    {
        // A null type, meaning no match, yields the mapping's default level instead of null.
        return (level != null) ? this.levelProvider.getLevelByType(level) : this.levelProvider.createDefaultLevel();
    }

    private static final String label = "";

    private static final String[] messages;

    static
    {
        final String separatorOfInterest = "\n";
        final String unexpectedState = "";
        // Index 0 is the prefix of assertion messages about an unexpected state, and index 1 is
        // the marker where normalize cuts the message.
        messages = new String[]
                {
                        unexpectedState, separatorOfInterest
                };
    }

}
