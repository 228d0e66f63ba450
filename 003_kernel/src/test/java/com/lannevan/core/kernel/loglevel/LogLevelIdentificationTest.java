/*
 * Builds a level identifier from a configuration with one category holding ERROR, WARN and INFO,
 * each matched by a pattern equal to its name, and checks which level load reports for sample
 * entries. The two tests differ only in the flag that asks for patterns delimited by
 * non-alphanumeric characters.
 */
package com.lannevan.core.kernel.loglevel;

import com.lannevan.core.api.m.a.LogLevelCategory;
import com.lannevan.core.api.m.a.LogLevelConfiguration;
import com.lannevan.core.api.m.a.LogLevelPattern;
import com.lannevan.core.api.m.a.LogLevelType;
import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.api.search.engine.TailSource;
import com.lannevan.core.api.util.LogLevelMapping;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Log levels are told from the first line of an entry by the patterns of a level configuration.
 */
public class LogLevelIdentificationTest {

    /**
     * The mapping made from the configuration reaches the factory through an anonymous TailSource.
     */
    private static EntryLoader identifier(boolean wholeWords) {
        LogLevelConfiguration configuration = new LogLevelConfiguration();
        configuration.setPatternsNonAlphanumericallyDelimited(wholeWords);
        LogLevelCategory category = new LogLevelCategory();
        category.setName("levels");
        for (String level : Arrays.asList("ERROR", "WARN", "INFO")) {
            category.add(new LogLevelType(level, category, null, new ArrayList<>(Arrays.asList(new LogLevelPattern(level)))));
        }
        configuration.add(category);
        LogLevelMapping mapping = LogLevelMapping.create(configuration);
        return LogLevelIdentifierFactory.create(new TailSource() {
            @Override
            public LogLevelMapping getSource() {
                return mapping;
            }

            @Override
            public int getCount() {
                return 1000;
            }
        });
    }

    @Test
    public void wholeWordPatternsGiveTheLevelOfTheFirstLine() {
        EntryLoader identifier = identifier(true);
        assertEquals("ERROR", identifier.load("2024-03-05 14:22:01 ERROR disk full").getNameOrEmpty());
        assertEquals("WARN", identifier.load("2024-03-05 14:22:02 WARN low memory").getNameOrEmpty());
        // Only the first line counts: INFO wins even though ERROR appears on the second line.
        assertEquals("INFO", identifier.load("2024-03-05 14:22:03 INFO started\n  ERROR in a later line").getNameOrEmpty());
        // With delimiting on, INFORMATION does not match INFO, so the name is empty.
        assertEquals("", identifier.load("2024-03-05 14:22:04 INFORMATION only").getNameOrEmpty());
    }

    @Test
    public void substringPatternsTakeTheEarliestLevelOfTheFirstLine() {
        EntryLoader identifier = identifier(false);
        // Without delimiting, WARN matches inside [WARNING], which comes before ERROR on the line,
        // so WARN is reported.
        assertEquals("WARN", identifier.load("[WARNING] then ERROR").getNameOrEmpty());
        // The first line holds no level, and the ERROR on the line below is ignored, giving an
        // empty name.
        assertEquals("", identifier.load("nothing here\nERROR below").getNameOrEmpty());
    }
}
