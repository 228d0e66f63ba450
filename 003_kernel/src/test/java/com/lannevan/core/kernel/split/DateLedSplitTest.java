/*
 * Builds a split strategy that starts an entry at each line beginning with a date and time. It
 * hands that strategy to parsing through proxy stubs of the path and header interfaces, then
 * checks that a four-line text gives three entries.
 */
package com.lannevan.core.kernel.split;

import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.util.GroupingEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.entry.EntryFactory;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A text is cut into entries at each line that starts with a timestamp; continuation lines stay with their entry.
 */
public class DateLedSplitTest {

    /** A stub of the given interface answering the named methods with the given values (others give null). */
    private static <T> T stub(Class<T> type, String name, Object value, String name2, Object value2) {
        // The proxy answers any interface method by its name, so a stub needs values only for the
        // two methods named.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                // Identity answers are given for equals and hashCode, because returning null for
                // their primitive results would throw.
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return method.getName().equals(name) ? value : method.getName().equals(name2) ? value2 : null;
            }
        }));
    }

    @Test
    public void entriesStartAtEachTimestampAndKeepTheirContinuationLines() {
        SplitStrategy strategy = SplitStrategy.factory()
                .lineSplit("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}").disable()
                .build();
        // Both stubs carry the same strategy, and the header also points at this path.
        FileSystemPath2 path = stub(FileSystemPath2.class, "getStrategy", strategy, "getEncoding", "UTF-8");
        EntryHeader header = stub(EntryHeader.class, "getSplitStrategy", strategy, "getFileSystemPath", path);

        String text = "2024-03-05 14:22:01 INFO started\n"
                + "2024-03-05 14:22:02 ERROR disk full\n"
                + "    at the second line of the error\n"
                + "2024-03-05 14:22:03 INFO stopped\n";

        // The result is cast to GroupingEntry, so a text with several entries is expected to come
        // back as a group.
        ResultEntry result = EntryFactory.parseChars(header, text.toCharArray());

        List<String> entries = ((GroupingEntry) result).getEntries().stream()
                .map(ResultEntry::getText).collect(Collectors.toList());
        // Each entry keeps its line break. The indented line has no timestamp, so it joins the
        // ERROR entry instead of starting one.
        assertEquals(Arrays.asList(
                "2024-03-05 14:22:01 INFO started\n",
                "2024-03-05 14:22:02 ERROR disk full\n    at the second line of the error\n",
                "2024-03-05 14:22:03 INFO stopped\n"), entries);
    }
}
