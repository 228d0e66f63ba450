/*
 * Checks each text filter on sample lines, then AND and OR groups holding all six kinds, and that
 * a validator refuses a bad regex. Each filter is initialized before matching, and every case goes
 * through assertMatches, which wraps a line in a ContentEntry and compares the result of matches
 * with the expected outcome.
 */
package com.lannevan.core.api.h;

import com.lannevan.core.api.filter.text.FilterValidator;
import com.lannevan.core.api.filter.text.TextFilter;
import com.lannevan.core.api.filter.text.regex.MatchesFilter;
import com.lannevan.core.api.filter.text.regex.NotMatchesFilter;
import com.lannevan.core.api.h.a.b.BeginsWithFilter;
import com.lannevan.core.api.h.a.b.ContainsFilter;
import com.lannevan.core.api.h.a.b.EndsWithFilter;
import com.lannevan.core.api.h.a.b.NotContainsFilter;
import com.lannevan.core.api.util.ContentEntry;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Tests the text filters the search relies on, alone and grouped.
 */
public class TextFiltersTest {

    @Test
    public void containsFilterMatchesTextAnywhereIgnoringCaseByDefault() {
        // Without the case flag, the pattern "Disk" also matches the lower-case "disk".
        Filter filter = new ContainsFilter("Disk").initialize();
        assertMatches(filter, true, "ERROR disk full");
        assertMatches(filter, false, "INFO all good");
    }

    @Test
    public void caseSensitiveFilterRejectsOtherCase() {
        Filter filter = new ContainsFilter("Disk", true).initialize();
        assertMatches(filter, true, "ERROR Disk full");
        assertMatches(filter, false, "ERROR disk full");
    }

    @Test
    public void notContainsFilterRejectsTextContainingPattern() {
        Filter filter = new NotContainsFilter("timeout").initialize();
        // A negating filter reports it, and it matches only lines that lack the text.
        assertTrue(filter.isNegating());
        assertMatches(filter, true, "ERROR disk full");
        assertMatches(filter, false, "ERROR read timeout");
    }

    @Test
    public void beginsWithFilterMatchesOnlyAtStartAndTakesPatternLiterally() {
        // The brackets are literal text, not a regex class: as a class, "[warn]" would match the
        // single letter w, so "w low memory" must be refused. The upper-case "[WARN]" line also
        // shows the default case folding.
        Filter filter = new BeginsWithFilter("[warn]").initialize();
        assertMatches(filter, true, "[WARN] low memory");
        assertMatches(filter, false, "got [WARN] low memory", "w low memory");
    }

    @Test
    public void endsWithFilterMatchesOnlyAtEnd() {
        Filter filter = new EndsWithFilter("aborted.").initialize();
        assertMatches(filter, true, "job aborted.");
        assertMatches(filter, false, "job aborted. retrying", "job aborted!");
    }

    @Test
    public void matchesFilterFindsRegex() {
        // The regex may match anywhere in the line: code=503 sits in the middle of it.
        Filter filter = new MatchesFilter("code=5\\d\\d").initialize();
        assertMatches(filter, true, "GET /index code=503 after 2s");
        assertMatches(filter, false, "GET /index code=404");
    }

    @Test
    public void notMatchesFilterRejectsTextMatchingRegex() {
        Filter filter = new NotMatchesFilter("code=5\\d\\d").initialize();
        assertTrue(filter.isNegating());
        assertMatches(filter, true, "GET /index code=404");
        assertMatches(filter, false, "GET /index code=503");
    }

    @Test
    public void andGroupRequiresAllOperands() {
        GroupingFilter group = new GroupingFilter();
        group.add(Operation.AND, Arrays.asList(new BeginsWithFilter("ERROR"), new ContainsFilter("disk"),
                new EndsWithFilter("full"), new MatchesFilter("\\d+%"), new NotContainsFilter("timeout"),
                new NotMatchesFilter("retry")));
        // The operands were added without being initialized; the test relies on this call on the
        // group to ready them for matching.
        group.initialize();
        assertMatches(group, true, "ERROR disk 98% full");
        // Each refused line breaks exactly one operand, in operand order: the start, "disk", the
        // end, the percent number, "timeout", "retry".
        assertMatches(group, false, "WARN disk 98% full", "ERROR tape 98% full", "ERROR disk 98% full now",
                "ERROR disk full", "ERROR disk 98% timeout full", "ERROR disk 98% retry full");
    }

    @Test
    public void orGroupRequiresAnyOperand() {
        GroupingFilter group = new GroupingFilter();
        group.add(Operation.OR, Arrays.asList(new BeginsWithFilter("FATAL"), new ContainsFilter("panic"),
                new EndsWithFilter("aborted"), new MatchesFilter("code=5\\d\\d"), new NotContainsFilter("INFO"),
                new NotMatchesFilter("^(INFO|WARN|FATAL)")));
        group.initialize();
        // Each line here satisfies some operand. "DEBUG INFO" passes only through the anchored
        // NotMatchesFilter, and "WARN low memory" only through NotContainsFilter.
        assertMatches(group, true, "FATAL INFO", "INFO kernel panic", "INFO job aborted", "INFO code=503",
                "WARN low memory", "DEBUG INFO");
        // This line fails all six operands: it has none of the positive patterns, it contains
        // INFO, and it starts with INFO.
        assertMatches(group, false, "INFO all good");
    }

    @Test
    public void invalidRegexIsRefused() {
        // The anonymous subclass supplies the filter type to validate; the unclosed group in the
        // pattern makes it an invalid regex.
        FilterValidator validator = new FilterValidator("code=(5") {
            @Override
            protected TextFilter createFilter(String pattern) {
                return new MatchesFilter(pattern);
            }
        };
        // The failure is reported through the return value and an error message; an exception here
        // would fail the test.
        assertFalse(validator.tryInitialize());
        assertNotNull(validator.getErrorMessage());
    }

    private static void assertMatches(Filter filter, boolean expected, String... lines) {
        for (String line : lines) {
            // The message names the filter and the line, so a failure shows which of several lines
            // broke.
            assertEquals(filter + " on \"" + line + "\"", expected, filter.matches(new ContentEntry(0, line, null)));
        }
    }
}
