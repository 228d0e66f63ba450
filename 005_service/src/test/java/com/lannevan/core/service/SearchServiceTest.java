package com.lannevan.core.service;

import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.h.GroupingFilter;
import com.lannevan.core.api.h.Operation;
import com.lannevan.core.api.h.a.b.ContainsFilter;
import com.lannevan.core.api.h.a.b.NotContainsFilter;
import com.lannevan.core.api.h.b.TimeFrame;
import com.lannevan.core.api.h.b.TimeFrameFilter;
import com.lannevan.core.api.m.UserPreferencesModel;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.p.ListenerService;
import com.lannevan.core.api.p.SearchService;
import com.lannevan.core.api.monitoring.MonitoringCounters;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.filter.text.regex.MatchesFilter;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.task.ResultCollector;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.service.b.ServiceBeanExporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * SearchService on the local disk through the started program: a filter finds exactly the entries it matches, whole.
 */
public class SearchServiceTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static final SplitStrategy STRATEGY = SplitStrategy.factory()
            .lineSplit("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}").disable()
            .datePattern("yyyy-MM-dd HH:mm:ss").setLocale(Locale.US).build();

    private static List<FileSystemPath2> paths;

    @BeforeClass
    public static void start() throws Exception {
        StartedProgram.start();
        File log = folder.newFile("app.log");
        Files.write(log.toPath(), ("2024-03-05 10:00:00 INFO started\n"
                + "2024-03-05 10:00:01 ERROR disk full\n  at the second line\n"
                + "2024-03-05 10:00:02 INFO stopped\n").getBytes(StandardCharsets.UTF_8));
        paths = Collections.singletonList(new LocalPath.LocalPathFactory().setPath(log.getPath()).asFile()
                .setEncoding("UTF-8").setStrategy(STRATEGY).build());
    }

    @AfterClass
    public static void stop() throws Exception {
        StartedProgram.stop();
    }

    private static List<String> search(Filter filter, int expected) throws Exception {
        ResultCollector<ResultEntry> hits = new ResultCollector<>(new UuidKey());
        ServiceBeanExporter.getBean(SearchService.class).search(paths, filter.initialize(),
                new UserPreferencesModel().getSearchParameters(), hits);
        List<String> texts = new ArrayList<>();
        for (int wait = 0; wait < 100 && texts.size() < expected; wait++) {
            Thread.sleep(100);
            texts = texts(hits.getResults());
        }
        Thread.sleep(300);
        return texts(hits.getResults());
    }

    private static List<String> texts(List<ResultEntry> entries) {
        List<String> texts = new ArrayList<>();
        StartedProgram.flatten(entries).forEach(entry -> texts.add(entry.getText()));
        return texts;
    }


    @Test
    public void textRegexAndNegatedFiltersFindExactlyTheirEntriesWhole() throws Exception {
        assertEquals(Arrays.asList("2024-03-05 10:00:01 ERROR disk full\n  at the second line\n"),
                search(new ContainsFilter("second line"), 1));
        assertEquals(Arrays.asList("2024-03-05 10:00:02 INFO stopped\n"), search(new MatchesFilter("stop+ed"), 1));
        assertEquals(2, search(new NotContainsFilter("disk"), 2).size());

        GroupingFilter startedOrStopped = new GroupingFilter();
        startedOrStopped.add(Operation.OR, new ContainsFilter("started"), new ContainsFilter("stopped"));
        assertEquals(2, search(startedOrStopped, 2).size());
        GroupingFilter infoAndStopped = new GroupingFilter();
        infoAndStopped.add(Operation.AND, new ContainsFilter("INFO"), new ContainsFilter("stopped"));
        assertEquals(Arrays.asList("2024-03-05 10:00:02 INFO stopped\n"), search(infoAndStopped, 1));

        Calendar from = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 0, 1);
        Calendar to = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 0, 1);
        to.set(Calendar.MILLISECOND, 999);
        List<String> inFrame = search(new TimeFrameFilter(new TimeFrame(from, to)), 1);
        assertEquals(1, inFrame.size());
    }

    @Test
    public void aSearchOverALargeFileReportsProgressUntilItIsDone() throws Exception {
        File big = folder.newFile("big.log");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200000; i++) {
            text.append("2024-03-05 10:00:00 INFO line ").append(i).append('\n');
        }
        Files.write(big.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        UuidKey call = new UuidKey();
        ResultCollector<MonitoringCounters> progress = new ResultCollector<>(call);
        ServiceBeanExporter.getBean(SearchService.class).search(Collections.singletonList(
                new LocalPath.LocalPathFactory().setPath(big.getPath()).asFile().setEncoding("UTF-8")
                        .setStrategy(STRATEGY).build()), new ContainsFilter("line 199999").initialize(),
                new UserPreferencesModel().getSearchParameters(), new ResultCollector<ResultEntry>(call));
        ServiceBeanExporter.getBean(ListenerService.class).listen(progress);
        for (int wait = 0; wait < 200 && (progress.getResults().isEmpty()
                || progress.getResults().get(progress.getResults().size() - 1).isDisabled()); wait++) {
            Thread.sleep(100);
        }
        List<MonitoringCounters> reports = progress.getResults();
        assertFalse(reports.isEmpty());
        assertFalse(reports.get(reports.size() - 1).isDisabled());
    }
}
