/*
 * Picks which EntryLoader reads log levels for a TailSource, based on how its LogLevelMapping
 * patterns are delimited. create checks the performance-wrapper flag first, which the static
 * initializer sets to false. It then returns SubstringLogLevelIdentifier when patterns need no
 * non-alphanumeric delimiting. It also returns that class when all-character patterns are allowed
 * and some pattern string holds a character outside ASCII letters and digits. Otherwise it returns
 * PatternLogLevelIdentifier, which finds a pattern only when the pattern is a whole alphanumeric
 * word.
 */
package com.lannevan.core.kernel.loglevel;

import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.api.search.engine.TailSource;
import com.lannevan.core.api.support.EnvChecker;

import java.util.regex.Pattern;

public class LogLevelIdentifierFactory
{
    static final Pattern pattern;

    /**
     * When set, identifiers are wrapped into {@link LogLevelIdentifierPerformanceChecker}.
     */
    static boolean performanceCheckEnabled;

    /**
     * Incremented by PatternLogLevelIdentifier while KernelState.flag is set; a non-zero value alters the
     * identifiers' control flow.
     */
    public static int checkCount = 0;
    private static final String performanceCheckDisallowedMessage = "";

    static
    {
        try
        {
            // Matches one character that is not an ASCII letter or digit. A pattern such as
            // "W-ARN" contains one, so it could never equal a single word split out by
            // PatternLogLevelIdentifier.
            pattern = Pattern.compile("[^\\p{Alnum}]");
            performanceCheckEnabled = false;
            // If the wrapper is enabled while the environment check fails, class initialization
            // fails, and every later use of this class throws.
            if (performanceCheckEnabled && !EnvChecker.isEnvVarSet())
            {
                throw new IllegalArgumentException(performanceCheckDisallowedMessage);
            }
        }
        catch (IllegalArgumentException e)
        {
            throw e;
        }
    }

    private LogLevelIdentifierFactory()
    {
    }

    public static EntryLoader create(TailSource logLevelSettings)
    {
        try
        {
            if (performanceCheckEnabled)
            {
                return new LogLevelIdentifierPerformanceChecker(new PatternLogLevelIdentifier(logLevelSettings));
            }
        }
        catch (IllegalArgumentException e)
        {
            throw e;
        }

        try
        {
            // Without word delimiting, a pattern may sit inside a longer word, and only the
            // substring search can find it there.
            if (!logLevelSettings.getSource().isPatternsNonAlphanumericallyDelimited())
            {
                return new SubstringLogLevelIdentifier(logLevelSettings);
            }
        }
        catch (IllegalArgumentException e)
        {
            throw e;
        }
        if (logLevelSettings.getSource().isAllCharsPatternAllowed())
        {
            // Substring search is used when any level pattern contains a match of the pattern above.
            boolean formatSpecificCharsFound;
            try
            {
                formatSpecificCharsFound = logLevelSettings.getSource().getTypes().stream()
                        .flatMap(logLevelType -> logLevelType.getPatternStrings().stream()).anyMatch(s -> pattern.matcher(s).find());
                if (formatSpecificCharsFound)
                {
                    return new SubstringLogLevelIdentifier(logLevelSettings);
                }
            }
            catch (IllegalArgumentException e)
            {
                throw e;
            }
        }
        return new PatternLogLevelIdentifier(logLevelSettings);
    }
}
