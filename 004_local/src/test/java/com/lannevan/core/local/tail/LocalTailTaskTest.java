/*
 * Drives the local tail factory taken from the started local DataService in two ways: repeated
 * listings of a wildcard, each given the previous result, and a tail task, submitted to the
 * kernel's reader task manager, that feeds parsed entries into a collector. The task test appends
 * to one log, truncates it and stops tailing it, and it polls the collector after each step
 * because entries arrive from another thread.
 */
package com.lannevan.core.local.tail;

import com.lannevan.core.api.detectors.TaskDetector;
import com.lannevan.core.api.model.TailLsResult;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.util.GroupingEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.d.KernelActivator;
import com.lannevan.core.kernel.d.KernelBeanExporter;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.split.SplitFactory;
import com.lannevan.core.kernel.task.ResultCollector;
import com.lannevan.core.local.bean.LocalActivator;
import com.lannevan.core.local.bean.LocalBeanExporter;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

/**
 * The tail factory of the local DataService: its listing of a tailed wildcard, and the task that tails one file,
 * run on the kernel's reader scheduler. (The kernel's tail reader, which starts that task in the program, takes
 * every file for an archive: see the README on api AbstractFileSystemEntry.)
 */
public class LocalTailTaskTest {

    private static final SplitStrategy STRATEGY = SplitStrategy.factory()
            .lineSplit("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}").disable()
            .datePattern("yyyy-MM-dd HH:mm:ss").setLocale(Locale.US).build();

    private static KernelActivator kernel = new KernelActivator();
    private static LocalActivator local = new LocalActivator();
    private static LocalTailTaskFactory tail;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        kernel.start(null);
        local.start(null);
        // The TaskDetector model is cast to LocalTailTaskFactory so that the tests can call update
        // and createTask on it.
        tail = (LocalTailTaskFactory) LocalBeanExporter.getBean(DataService.class).getModel(TaskDetector.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        local.stop(null);
        kernel.stop(null);
    }

    @Test
    public void aWildcardListingReportsAFileThatAppearsLaterAsNew() throws Exception {
        write(folder.newFile("a.log"), "2024-03-05 10:00:00 INFO a\n", StandardOpenOption.APPEND);
        LocalPath logs = new LocalPath.LocalPathFactory().setPath(folder.getRoot() + "/*.log").build();
        // The first listing is compared with an empty result, so every matching file is reported
        // as NEW.
        TailLsResult first = tail.update(logs, new UuidKey(), new TailLsResult());
        assertEquals("[NEW a.log]", types(first));

        write(folder.newFile("b.log"), "2024-03-05 10:00:01 INFO b\n", StandardOpenOption.APPEND);
        // Passing the first result lets update report b.log as NEW and a.log as NOT_CHANGED; the
        // strings are sorted, and "NEW b.log" comes before "NOT_CHANGED a.log" because E precedes
        // O.
        assertEquals("[NEW b.log, NOT_CHANGED a.log]", types(tail.update(logs, new UuidKey(), first)));
    }

    private static String types(TailLsResult result) {
        // Each listing entry's owner is a LocalFilePath, and only its file name is kept, so the
        // expected strings do not depend on the temporary root.
        return result.getEntries().stream()
                .map(e -> e.getType() + " " + ((LocalFilePath) e.getOwner()).getFile().getName()).sorted().collect(Collectors.toList()).toString();
    }

    @Test
    public void appendedEntriesArriveInOrderATruncatedFileIsReadFromItsStartAndStoppingEndsIt() throws Exception {
        File log = folder.newFile("app.log");
        write(log, "2024-03-05 10:00:00 INFO started\n", StandardOpenOption.APPEND);
        LocalFilePath file = new LocalFilePath(log, new LocalPath.LocalPathFactory().setPath(log.getPath())
                .asFile().setEncoding("UTF-8").setStrategy(STRATEGY).build());
        ResultCollector<ResultEntry> hits = new ResultCollector<>(new UuidKey());
        KernelBeanExporter.getInstance().readerTaskManager.submit(tail.createTask(new EntryBuilder(file,
                SplitFactory.create(file), Optional.empty(), Optional.empty(), Optional.empty()), 0, hits, null));
        // The one-second pause lets the task start before the first append. The expected list
        // below holds only the appended entries, so the line already in the file must not be
        // delivered.
        Thread.sleep(1000);

        // The indented second line has no leading date, and the expected texts keep it inside the
        // ERROR entry.
        write(log, "2024-03-05 10:00:01 INFO more\n2024-03-05 10:00:02 ERROR bad\n  second line\n",
                StandardOpenOption.APPEND);
        assertEquals(Arrays.asList("2024-03-05 10:00:01 INFO more\n",
                "2024-03-05 10:00:02 ERROR bad\n  second line\n"), texts(hits, 2));

        // TRUNCATE_EXISTING replaces the 107 bytes written so far with 118 new ones, so the file
        // ends up longer than before. The task is still expected to deliver the new first entry,
        // the rotated one, as the third text.
        write(log, "2024-03-05 10:00:03 INFO rotated\n"
                + "2024-03-05 10:00:04 INFO the new file is longer than the old one: its checksum tells\n",
                StandardOpenOption.TRUNCATE_EXISTING);
        assertEquals("2024-03-05 10:00:03 INFO rotated\n", texts(hits, 4).get(2));

        ((UuidKey) hits.getContext()).isWritable();
        // This pause comes after the call on the context key and gives the task time to stop
        // before the next append.
        Thread.sleep(1000);
        write(log, "2024-03-05 10:00:05 INFO after the stop\n", StandardOpenOption.APPEND);
        // Waiting for five texts must time out at four, because the entry appended after the stop
        // is not delivered.
        assertEquals(4, texts(hits, 5).size());
    }

    private static void write(File file, String text, StandardOpenOption option) throws Exception {
        // The options are WRITE plus APPEND or TRUNCATE_EXISTING, without CREATE, so Files.write
        // fails on a missing file; each file is therefore created with newFile first.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.WRITE, option);
    }

    private static List<String> texts(ResultCollector<ResultEntry> hits, int expected) throws Exception {
        List<String> texts = new ArrayList<>();
        // Polls every 100 ms for up to 3 seconds. Each pass rebuilds the list from a copy of the
        // results, so additions from the tail thread do not disturb the loop, and it opens
        // GroupingEntry results one level deep.
        for (int wait = 0; wait < 30 && texts.size() < expected; wait++) {
            Thread.sleep(100);
            texts.clear();
            for (ResultEntry entry : new ArrayList<>(hits.getResults())) {
                for (ResultEntry one : entry instanceof GroupingEntry ? ((GroupingEntry) entry).getEntries()
                        : Arrays.asList(entry)) {
                    texts.add(one.getText());
                }
            }
        }
        return texts;
    }
}
