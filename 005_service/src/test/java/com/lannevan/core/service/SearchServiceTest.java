/*
 * Runs the started program's SearchService over two small logs written once for the class and
 * checks which entries each filter returns, with their text, date, level and offset. Level names
 * come from a default level configuration installed in the shared preferences, whose search
 * parameters go with every search. Hits arrive on other threads, so the helpers poll a
 * synchronized collector until the expected count is reached and then flatten grouped results.
 * Further tests cover an invalid regular expression, reported through the collector's error
 * method, and progress reports for a large file, received through ListenerService.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.h.GroupingFilter;
import com.lannevan.core.api.h.Operation;
import com.lannevan.core.api.h.a.b.ContainsFilter;
import com.lannevan.core.api.h.a.b.NotContainsFilter;
import com.lannevan.core.api.h.b.TimeFrame;
import com.lannevan.core.api.h.b.TimeFrameFilter;
import com.lannevan.core.api.h.b.TimeOffsetFilter;
import com.lannevan.core.api.m.UserPreferencesModel;
import com.lannevan.core.api.m.a.LogLevelCategory;
import com.lannevan.core.api.m.a.LogLevelConfiguration;
import com.lannevan.core.api.m.a.LogLevelPattern;
import com.lannevan.core.api.m.a.LogLevelType;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.p.ListenerService;
import com.lannevan.core.api.p.SearchService;
import com.lannevan.core.api.monitoring.MonitoringCounters;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.filter.text.regex.MatchesFilter;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.task.ResultCollector;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.service.b.ServiceBeanExporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * SearchService on the local disk through the started program: a filter finds exactly the entries it matches in two
 * files, whole, with the date, the level (by the preferences' level configuration) and the offset of each.
 */
public class SearchServiceTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();


    private static List<FileSystemPath2> paths;

    /**
     * The level configuration that start puts into these shared preferences is what gives each
     * found entry its level name.
     */
    private static final UserPreferencesModel PREFERENCES = new UserPreferencesModel();

    @BeforeClass
    public static void start() throws Exception {
        StartedProgram.start();
        File log = folder.newFile("app.log");
        // app.log holds three entries, the second with an indented continuation line; the first
        // entry takes 33 bytes, which is why the ERROR entry's offset is 33.
        Files.write(log.toPath(), ("2024-03-05 10:00:00 INFO started\n"
                + "2024-03-05 10:00:01 ERROR disk full\n  at the second line\n"
                + "2024-03-05 10:00:02 INFO stopped\n").getBytes(StandardCharsets.UTF_8));
        File web = folder.newFile("web.log");
        // This line is stamped one minute before now, so it is the one the last-hour filter must
        // catch, while every other line carries a fixed timestamp.
        String aMinuteAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
        Files.write(web.toPath(), ("2024-03-05 10:00:03 WARN slow response\n" + aMinuteAgo + " INFO recent\n")
                .getBytes(StandardCharsets.UTF_8));
        paths = Arrays.asList(path(log), path(web));

        LogLevelConfiguration levels = new LogLevelConfiguration();
        // Marked as the default and set as the preferences' only configuration, with one pattern
        // for each level name.
        levels.setDefault(true);
        LogLevelCategory category = new LogLevelCategory();
        for (String level : Arrays.asList("ERROR", "WARN", "INFO")) {
            category.add(new LogLevelType(level, category, null, new ArrayList<>(Arrays.asList(new LogLevelPattern(level)))));
        }
        levels.add(category);
        PREFERENCES.getLogLevelConfigPreferences().setConfigurations(new ArrayList<>(Arrays.asList(levels)));
    }

    private static FileSystemPath2 path(File file) {
        return new LocalPath.LocalPathFactory().setPath(file.getPath()).asFile().setEncoding("UTF-8")
                .setStrategy(StartedProgram.DATE_LED).build();
    }

    @AfterClass
    public static void stop() throws Exception {
        StartedProgram.stop();
    }

    /**
     * Starts a search on both files and returns the flattened hits once at least expected have
     * arrived, or after about 10 seconds.
     */
    private static List<ResultEntry> entries(Filter filter, int expected) throws Exception {
        // the two files are searched on two threads
        ResultCollector<ResultEntry> hits = new ResultCollector<ResultEntry>(new UuidKey()) {
            // Both overrides are synchronized, and getResults returns a copy, so the polling below
            // reads a stable list while hits are still being added.
            @Override
            public synchronized void accept(ResultEntry entry) {
                super.accept(entry);
            }

            @Override
            public synchronized List<ResultEntry> getResults() {
                return new ArrayList<>(super.getResults());
            }
        };
        ServiceBeanExporter.getBean(SearchService.class).search(paths, filter.initialize(),
                PREFERENCES.getSearchParameters(), hits);
        for (int wait = 0; wait < 100 && StartedProgram.flatten(hits.getResults()).size() < expected; wait++) {
            Thread.sleep(100);
        }
        // The pause after the count is reached lets any surplus hits arrive, so size assertions
        // catch too many results as well as too few.
        Thread.sleep(300);
        return StartedProgram.flatten(hits.getResults());
    }

    /**
     * Texts are sorted because hits from the two files arrive in no fixed order.
     */
    private static List<String> search(Filter filter, int expected) throws Exception {
        List<String> texts = new ArrayList<>();
        entries(filter, expected).forEach(entry -> texts.add(entry.getText()));
        Collections.sort(texts);
        return texts;
    }

    @Test
    public void entriesOfBothFilesComeWithDateLevelAndOffset() throws Exception {
        List<ResultEntry> found = entries(new ContainsFilter("2024"), 4);
        assertEquals(4, found.size());
        for (ResultEntry entry : found) {
            String text = entry.getText();
            // Characters from index 20 up to the next space are the level word, so for the ERROR
            // entry the matcher's name must be ERROR; the first 19 characters must format back
            // from the entry's date.
            assertEquals(text.substring(20, text.indexOf(' ', 20)), entry.getMatcher().getNameOrEmpty());
            assertEquals(text.substring(0, 19), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entry.getDate()));
        }
        ResultEntry error = entries(new ContainsFilter("disk"), 1).get(0);
        // The ERROR entry starts right after app.log's 33-byte first entry, so its index is 33.
        assertEquals(33, error.getIndex());
    }

    @Test
    public void anInvalidRegexIsHandedToTheCallerAsAnError() throws Exception {
        List<Exception> errors = new ArrayList<>();
        // The unclosed group in "disk (full" cannot compile, and the PatternSyntaxException must
        // reach the collector's error method; the polling below only runs if search returns
        // normally.
        ServiceBeanExporter.getBean(SearchService.class).search(paths, new MatchesFilter("disk (full"),
                PREFERENCES.getSearchParameters(), new ResultCollector<ResultEntry>(new UuidKey()) {
                    @Override
                    public void error(Exception e) {
                        errors.add(e);
                    }
                });
        // Polls for up to about 5 seconds until the error is reported.
        for (int wait = 0; wait < 50 && errors.isEmpty(); wait++) {
            Thread.sleep(100);
        }
        assertTrue(errors.get(0) instanceof PatternSyntaxException);
    }


    @Test
    public void textRegexAndNegatedFiltersFindExactlyTheirEntriesWhole() throws Exception {
        // The filter matches only the continuation line, yet the whole two-line entry is returned.
        assertEquals(Arrays.asList("2024-03-05 10:00:01 ERROR disk full\n  at the second line\n"),
                search(new ContainsFilter("second line"), 1));
        // The regex stop+ed matches only the stopped entry.
        assertEquals(Arrays.asList("2024-03-05 10:00:02 INFO stopped\n"), search(new MatchesFilter("stop+ed"), 1));
        // Every entry but the one containing disk passes: two in app.log and two in web.log.
        assertEquals(4, search(new NotContainsFilter("disk"), 4).size());

        GroupingFilter startedOrSlow = new GroupingFilter();
        // OR keeps entries that match either filter, one from each file.
        startedOrSlow.add(Operation.OR, new ContainsFilter("started"), new ContainsFilter("slow"));
        assertEquals(Arrays.asList("2024-03-05 10:00:00 INFO started\n", "2024-03-05 10:00:03 WARN slow response\n"),
                search(startedOrSlow, 2));
        GroupingFilter infoAndStopped = new GroupingFilter();
        // AND needs both filters to match, so only the stopped entry qualifies and the started
        // one, though also INFO, does not.
        infoAndStopped.add(Operation.AND, new ContainsFilter("INFO"), new ContainsFilter("stopped"));
        assertEquals(Arrays.asList("2024-03-05 10:00:02 INFO stopped\n"), search(infoAndStopped, 1));

        Calendar from = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 0, 1);
        Calendar to = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 0, 1);
        // The frame spans one whole second, from 10:00:01.000 to 10:00:01.999, so only the ERROR
        // entry falls inside it.
        to.set(Calendar.MILLISECOND, 999);
        List<String> inFrame = search(new TimeFrameFilter(new TimeFrame(from, to)), 1);
        assertEquals(1, inFrame.size());
        // Only the line stamped a minute before the run falls within the last hour.
        List<String> lastHour = search(new TimeOffsetFilter(TimeUnit.HOURS, 1), 1);
        assertEquals(1, lastHour.size());
        assertTrue(lastHour.get(0).endsWith(" INFO recent\n"));
    }

    @Test
    public void aSearchOverALargeFileReportsProgressUntilItIsDone() throws Exception {
        File big = folder.newFile("big.log");
        StringBuilder text = new StringBuilder();
        // The filter matches only the last of 200000 lines, so the search has to read through the
        // whole file.
        for (int i = 0; i < 200000; i++) {
            text.append("2024-03-05 10:00:00 INFO line ").append(i).append('\n');
        }
        Files.write(big.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        UuidKey call = new UuidKey();
        // The progress collector uses the same UuidKey as the search's result collector.
        ResultCollector<MonitoringCounters> progress = new ResultCollector<>(call);
        ServiceBeanExporter.getBean(SearchService.class).search(Collections.singletonList(
                new LocalPath.LocalPathFactory().setPath(big.getPath()).asFile().setEncoding("UTF-8")
                        .setStrategy(StartedProgram.DATE_LED).build()), new ContainsFilter("line 199999").initialize(),
                new UserPreferencesModel().getSearchParameters(), new ResultCollector<ResultEntry>(call));
        // ListenerService delivers MonitoringCounters reports into this collector, which is
        // registered after search has been called.
        ServiceBeanExporter.getBean(ListenerService.class).listen(progress);
        // Polls for up to about 20 seconds until at least one report exists and the latest one is
        // not disabled; the final assertion then checks that state.
        for (int wait = 0; wait < 200 && (progress.getResults().isEmpty()
                || progress.getResults().get(progress.getResults().size() - 1).isDisabled()); wait++) {
            Thread.sleep(100);
        }
        List<MonitoringCounters> reports = progress.getResults();
        assertFalse(reports.isEmpty());
        assertFalse(reports.get(reports.size() - 1).isDisabled());
    }
}
