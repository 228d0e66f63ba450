package com.lannevan.core.kernel.datepattern;

import com.lannevan.core.api.datepattern.DatePatternFormatBuilder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A date pattern searched in a text is recorded at its first match that parses as a date in the accepted years.
 */
public class DateExtractorTest {

    @Test
    public void aMatchThatIsNoDateIsPassedForTheNextOne() {
        DateExtractor extractor = new DateExtractor("1970-01-01 00:00:00 clock unset\n2024-03-05 14:22:01 INFO started\n");
        extractor.search(DatePatternFormatBuilder.parseCached("yyyy-MM-dd HH:mm:ss"));
        DetectionCandidate found = extractor.getFirst();
        assertTrue(found.hasResult());
        assertEquals(" INFO started\n", found.getLabel());
    }
}
