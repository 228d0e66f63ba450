/*
 * Checks the started program's FetchService on a ten-entry ASCII log that is built once for the
 * class: head reads, tail reads, byte-range slices, level matching, compressed copies and a
 * missing file. Setup records where each entry starts, so a test can ask for bytes up to an entry
 * boundary and expect exactly the entries before it. Each call gets a fresh Collector whose latch
 * is released by close or error; run waits on that latch, and texts requires that no error was
 * reported.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.ResourceNotFoundException;
import com.lannevan.core.api.m.a.LogLevelCategory;
import com.lannevan.core.api.m.a.LogLevelConfiguration;
import com.lannevan.core.api.m.a.LogLevelPattern;
import com.lannevan.core.api.m.a.LogLevelType;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.p.FetchService;
import com.lannevan.core.api.search.engine.TailSource;
import com.lannevan.core.api.util.LogLevelMapping;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.task.ResultCollector;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.service.b.ServiceBeanExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * FetchService on the local disk through the started program: the head, the last bytes and a slice of a log give
 * the whole entries inside; levels are told by level preferences; gzip and zip are read; a missing file fails.
 */
public class FetchServiceTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Entry i takes the level LEVELS[i % 3], so entries 0 to 9 cycle through INFO, WARN and ERROR.
     */
    private static final String[] LEVELS = {"INFO", "WARN", "ERROR"};

    private static FetchService fetch;
    private static File log;
    private static final List<String> entries = new ArrayList<>();
    /**
     * offsets holds each entry's start and, last, the file length, which gives 11 values;
     * offsets.get(i + 1) is where entry i ends.
     */
    private static final List<Integer> offsets = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        StartedProgram.start();
        fetch = ServiceBeanExporter.getBean(FetchService.class);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // Odd entries get an indented detail line and so span two lines; entry 0 is 32
            // characters long and entry 1 is 43.
            String entry = "2024-03-05 10:00:0" + i + " " + LEVELS[i % 3] + " event " + i + (i % 2 == 1 ? "\n  detail " + i : "");
            offsets.add(text.length());
            entries.add(entry);
            text.append(entry).append('\n');
        }
        offsets.add(text.length());
        log = folder.newFile("app.log");
        // US-ASCII makes one byte per character, so the recorded character offsets are also byte
        // positions.
        Files.write(log.toPath(), text.toString().getBytes(StandardCharsets.US_ASCII));
    }

    @AfterClass
    public static void stop() throws Exception {
        StartedProgram.stop();
    }

    /**
     * The latch counts down once, on whichever of close or error comes first, and error also
     * records the exception.
     */
    private static final class Collector extends ResultCollector<ResultEntry> {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Exception> errors = new ArrayList<>();
        Collector() { super(new UuidKey()); }
        @Override public void error(Exception e) { errors.add(e); done.countDown(); }
        @Override public void close() { done.countDown(); }
        List<ResultEntry> flat() { return StartedProgram.flatten(getResults()); }
    }


    private static List<FileSystemPath2> paths(File file) {
        return Collections.singletonList(new LocalPath.LocalPathFactory().setPath(file.getPath()).asFile()
                .setEncoding("UTF-8").setStrategy(StartedProgram.DATE_LED).build());
    }

    /**
     * Hands a fresh collector to the call, then waits up to 10 seconds for close or error and
     * fails with "no answer" if neither comes.
     */
    private static Collector run(Consumer<Collector> call) throws Exception {
        Collector collector = new Collector();
        call.accept(collector);
        assertTrue("no answer", collector.done.await(10, TimeUnit.SECONDS));
        return collector;
    }

    private static List<String> texts(Collector collector) {
        assertEquals(Collections.emptyList(), collector.errors);
        List<String> texts = new ArrayList<>();
        // Trailing whitespace, including the newline that ends each entry, is stripped so that the
        // texts equal the stored entries.
        collector.flat().forEach(e -> texts.add(e.getText().replaceAll("\\s+$", "")));
        return texts;
    }

    @Test
    public void headTailAndSliceGiveTheWholeEntriesInside() throws Exception {
        List<FileSystemPath2> paths = paths(log);
        // offsets.get(3) is 111, because entries 0, 1 and 2 take 33, 44 and 34 bytes with their
        // newlines, so the head holds exactly those three.
        assertEquals(entries.subList(0, 3), texts(run(c -> fetch.fetch(paths, offsets.get(3), c))));
        // the flag of fetchWithOption is not used: it reads the head as fetch does
        assertEquals(entries.subList(0, 3), texts(run(c -> fetch.fetchWithOption(paths, offsets.get(3), true, c))));
        // The size is the byte length of entries 7 to 9, so reading that many last bytes returns
        // just those three.
        assertEquals(entries.subList(7, 10), texts(run(c -> fetch.fetchSized(paths, offsets.get(10) - offsets.get(7), c))));
        // The range runs from the start of entry 4 to the start of entry 6 and so covers entries 4
        // and 5.
        assertEquals(entries.subList(4, 6), texts(run(c -> fetch.fetchMode(paths, new ByteRange(offsets.get(4), offsets.get(6)), c))));
    }

    @Test
    public void aSliceWithLevelPreferencesGetsTheLevelOfEachEntry() throws Exception {
        LogLevelConfiguration configuration = new LogLevelConfiguration();
        configuration.setPatternsNonAlphanumericallyDelimited(true);
        LogLevelCategory category = new LogLevelCategory();
        category.setName("levels");
        for (String level : LEVELS) {
            category.add(new LogLevelType(level, category, null, new ArrayList<>(Arrays.asList(new LogLevelPattern(level)))));
        }
        configuration.add(category);
        LogLevelMapping mapping = LogLevelMapping.create(configuration);
        // The TailSource supplies only the level mapping and a count of 1000.
        TailSource source = new TailSource() {
            @Override public LogLevelMapping getSource() { return mapping; }
            @Override public int getCount() { return 1000; }
        };
        Collector collector = run(c -> fetch.fetchModeWith(paths(log), new ByteRange(offsets.get(3), offsets.get(6)), c, source));
        assertEquals(entries.subList(3, 6), texts(collector));
        List<String> levels = new ArrayList<>();
        collector.flat().forEach(e -> levels.add(e.getMatcher().getNameOrEmpty()));
        // Entries 3, 4 and 5 have i % 3 equal to 0, 1 and 2, so the mapping must name them INFO,
        // WARN and ERROR.
        assertEquals(Arrays.asList("INFO", "WARN", "ERROR"), levels);
    }

    @Test
    public void gzipAndZipAreReadUnpacked() throws Exception {
        byte[] text = Files.readAllBytes(log.toPath());
        File gz = folder.newFile("app.log.gz");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write(text);
        }
        File zip = folder.newFile("app.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("app.log"));
            out.write(text);
        }
        // Both archives hold the full log, so the same 111-byte head gives entries 0 to 2 once
        // unpacked.
        for (File archive : Arrays.asList(gz, zip)) {
            assertEquals(entries.subList(0, 3), texts(run(c -> fetch.fetch(paths(archive), offsets.get(3), c))));
        }
    }

    @Test
    public void aMissingFileGivesAnError() throws Exception {
        Collector collector = run(c -> fetch.fetch(paths(new File(folder.getRoot(), "missing.log")), 1000, c));
        assertTrue(collector.getResults().isEmpty());
        // The failure must come through error alone: no results and exactly one
        // ResourceNotFoundException.
        assertEquals(1, collector.errors.size());
        assertTrue(collector.errors.get(0) instanceof ResourceNotFoundException);
    }
}
