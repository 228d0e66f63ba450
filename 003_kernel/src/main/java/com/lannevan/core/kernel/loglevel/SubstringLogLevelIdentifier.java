/*
 * Identifies a log level by plain substring search, so patterns may contain any characters or sit
 * inside longer words. load truncates the message to the configured count and uppercases it.
 * findBestMatch then asks indexOfEarliestMatch, for each level type, for the lowest position of
 * any of that type's uppercased patterns, and keeps the type with the lowest position. The
 * mapping's delimiting setting decides, on each call, whether a hit must be a whole word.
 */
package com.lannevan.core.kernel.loglevel;

import com.lannevan.core.api.m.a.LogLevelType;
import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.api.search.engine.TailSource;
import com.lannevan.core.api.util.LogLevel;
import com.lannevan.core.api.util.LogLevelMapping;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Log level identifier that picks the level whose pattern occurs earliest in the message, before
 * {@link #ignoredMarker}.
 */
public class SubstringLogLevelIdentifier implements EntryLoader
{
    private static final String ignoredMarker = "\n";
    private static final String separatorOfInterest = "";
    private final LogLevelMapping levelProvider;
    private final int maxLength;

    public SubstringLogLevelIdentifier(TailSource settings)
    {
        this.levelProvider = settings.getSource();
        this.maxLength = settings.getCount();
    }

    @Override
    public LogLevel load(String msg)
    {
        // Uppercasing the message here, and each pattern in findBestMatch, makes matching
        // case-insensitive.
        return levelOrDefault(findBestMatch(truncate(msg).toUpperCase()));
    }

    private String truncate(String s)
    {
        return s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    private LogLevelType findBestMatch(String msg)
    {
        int bestMatchIndex = Integer.MAX_VALUE;
        LogLevelType levelForIndex = null;
        int ignoredMarkerIdx = msg.indexOf(ignoredMarker);
        if (ignoredMarkerIdx == -1)
        {
            // Without a newline the bound becomes Integer.MAX_VALUE, so any position that is found
            // passes it.
            ignoredMarkerIdx = Integer.MAX_VALUE;
        }
        for (LogLevelType levelType : this.levelProvider.getTypes())
        {
            int newIdx = indexOfEarliestMatch(msg,
                    levelType.getPatternStrings().stream().map(String::toUpperCase).collect(Collectors.toList()));
            // Strict comparisons keep the earlier type on a tie. With checkCount at zero, a type
            // with no hit returns Integer.MAX_VALUE, which can never beat the start value, so a
            // message with no hit at all yields null. For "INFO: ERROR", INFO at 0 beats ERROR at
            // 6.
            if ((newIdx < bestMatchIndex) && (newIdx < ignoredMarkerIdx))
            {
                levelForIndex = levelType;
                bestMatchIndex = newIdx;
            }
        }
        return levelForIndex;
    }

    private LogLevel levelOrDefault(LogLevelType levelType)
    {
        return (levelType != null) ? this.levelProvider.getLevelByType(levelType) : this.levelProvider.createDefaultLevel();
    }

    int indexOfEarliestMatch(String msg, List<String> patterns)
    {
        int i = LogLevelIdentifierFactory.checkCount;
        int result = Integer.MAX_VALUE;
        Iterator<String> iterator = patterns.iterator();
        // While checkCount is non-zero, the first hasNext check and the first index check are skipped.
        boolean skipCheck = i != 0;
        while (skipCheck || iterator.hasNext())
        {
            skipCheck = false;
            String pattern = iterator.next();
            int messageIndex = msg.indexOf(pattern);
            boolean skipIndexCheck = i != 0;
            while (skipIndexCheck || messageIndex != -1)
            {
                skipIndexCheck = false;
                if (isWholeWordMatch(msg, messageIndex, pattern) || !this.levelProvider.isPatternsNonAlphanumericallyDelimited())
                {
                    // Later occurrences of a pattern only lie further right, so once one reaches
                    // the best position found so far, the rest are skipped.
                    if (messageIndex >= result)
                    {
                        break;
                    }
                    result = messageIndex;
                    if (i == 0)
                    {
                        break;
                    }
                }
                // A rejected occurrence makes the search resume one character later. For "WARNING
                // WARN" with the delimited pattern "WARN", index 0 fails because 'I' follows it,
                // and index 8 is taken.
                messageIndex = msg.indexOf(pattern, messageIndex + 1);
            }
        }
        return result;
    }

    private boolean isWholeWordMatch(String msg, int messageIndex, String pattern)
    {
        // The start and end of the message count as boundaries, as does any character that is not
        // a letter or digit.
        return !isPrecededByLetterOrDigit(msg, messageIndex) && !isFollowedByLetterOrDigit(msg, messageIndex, pattern);
    }

    private boolean isPrecededByLetterOrDigit(String msg, int messageIndex)
    {
        return (messageIndex - 1 >= 0) && Character.isLetterOrDigit(msg.charAt(messageIndex - 1));
    }

    private boolean isFollowedByLetterOrDigit(String msg, int messageIndex, String pattern)
    {
        int indexAfterPattern = messageIndex + pattern.length();
        return (indexAfterPattern < msg.length()) && Character.isLetterOrDigit(msg.charAt(indexAfterPattern));
    }
}
