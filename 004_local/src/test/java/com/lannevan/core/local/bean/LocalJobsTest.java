/*
 * Exercises the local disk's features through a DataService whose kernel and local bundles are
 * started once for the whole class: listing a folder, resolving a wildcard, loading and refreshing
 * a file's entries, searching them and computing a file's first and last dates. Each test builds
 * its own folder of sample files under a fresh temporary root, and every call carries the test
 * instance's context key. Files are described with UTF-8 and the shared split strategy, which is
 * built from a leading date-time pattern and a matching date format.
 */
package com.lannevan.core.local.bean;

import com.lannevan.core.api.detectors.DateDetector;
import com.lannevan.core.api.detectors.EntryDetector;
import com.lannevan.core.api.detectors.ListDetector;
import com.lannevan.core.api.detectors.RunDetector;
import com.lannevan.core.api.detectors.ScanDetector;
import com.lannevan.core.api.h.a.b.ContainsFilter;
import com.lannevan.core.api.m.UserPreferencesModel;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.util.GroupingEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.d.KernelActivator;
import com.lannevan.core.kernel.daterange.MessageLog;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.task.ResultCollector;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The local disk's jobs through the local DataService of the started kernel and local bundles:
 * browse, resolve, fetch, search and the date range of a file.
 */
public class LocalJobsTest {

    /**
     * The date format covers the first 19 characters of each sample line, which is how the date
     * test can read hours 10 and 11 back from a.log.
     */
    private static final SplitStrategy STRATEGY = SplitStrategy.factory()
            .lineSplit("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}").disable()
            .datePattern("yyyy-MM-dd HH:mm:ss").setLocale(Locale.US).build();

    private static KernelActivator kernel = new KernelActivator();
    private static LocalActivator local = new LocalActivator();
    private static DataService dataService;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new key for each test, since JUnit creates one instance per test method.
     */
    private final UuidKey context = new UuidKey();

    @BeforeClass
    public static void start() throws Exception {
        kernel.start(null);
        local.start(null);
        dataService = LocalBeanExporter.getBean(DataService.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        local.stop(null);
        kernel.stop(null);
    }

    /**
     * Creates four children: a two-entry log, a one-line text file, an empty subfolder and a
     * symbolic link to the log. TemporaryFolder.newFolder fails if the folder already exists, so
     * each test calls this at most once; the rule gives every test a new root.
     */
    private File logFolder() throws Exception {
        File dir = folder.newFolder("logs");
        Files.write(new File(dir, "a.log").toPath(),
                "2020-01-01 10:00:00 alpha one\n2020-01-01 11:00:00 beta two\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "b.txt").toPath(), "gamma\n".getBytes(StandardCharsets.UTF_8));
        new File(dir, "sub").mkdir();
        // Files.createSymbolicLink takes the link first and the target second; the link's name
        // ends in .log, so the wildcard test matches it as well.
        Files.createSymbolicLink(new File(dir, "link.log").toPath(), new File(dir, "a.log").toPath());
        return dir;
    }

    /**
     * A folder or pattern path with no encoding or strategy, which is all the listing and
     * resolving tests pass.
     */
    private static LocalPath path(String path) {
        return new LocalPath.LocalPathFactory().setPath(path).build();
    }

    /**
     * Wraps a real file in a path that carries UTF-8 and the shared strategy; the tests that read
     * entries use this.
     */
    private static LocalFilePath file(File file) {
        return new LocalFilePath(file, new LocalPath.LocalPathFactory().setPath(file.getPath()).asFile()
                .setEncoding("UTF-8").setStrategy(STRATEGY).build());
    }

    /**
     * Flattens results to their texts and walks into GroupingEntry children recursively, so each
     * leaf counts once; a group holding the two a.log entries, for example, gives two texts.
     */
    private static List<String> texts(List<ResultEntry> entries) {
        List<String> texts = new ArrayList<>();
        for (ResultEntry entry : entries) {
            if (entry instanceof GroupingEntry) {
                texts.addAll(texts(((GroupingEntry) entry).getEntries()));
            } else {
                texts.add(entry.getText());
            }
        }
        return texts;
    }

    @Test
    public void browseGivesChildrenWithTheirTypes() throws Exception {
        File dir = logFolder();
        ScanDetector<FileSystemPath2> lister = dataService.getModel(ScanDetector.class);
        // Children are keyed by file name only, so the assertions do not depend on the temporary
        // root's absolute path; Collectors.toMap would throw on a duplicate name.
        Map<String, FileSystemPath2> children = lister.scan(path(dir.getPath()), context).getChildren().stream()
                .collect(Collectors.toMap(c -> new File(c.getPath()).getName(), c -> c));
        assertEquals(4, children.size());
        assertTrue(children.get("a.log").isFile());
        assertTrue(children.get("sub").isDirectory());
        assertTrue(((FileSystemPath) children.get("link.log")).isSymlink());
    }

    @Test
    public void resolveTurnsAWildcardIntoTheMatchingFiles() throws Exception {
        File dir = logFolder();
        ListDetector<LocalFilePath, LocalPath> resolver = dataService.getModel(ListDetector.class);
        // The pattern *.log matches a.log and link.log but not b.txt or sub; sorting puts a.log
        // first.
        List<String> names = resolver.findAll(path(dir.getPath() + "/*.log"), context).stream()
                .map(LocalFilePath::getName).sorted().collect(Collectors.toList());
        assertEquals(2, names.size());
        assertTrue(names.get(0), names.get(0).endsWith("a.log"));
        assertTrue(names.get(1), names.get(1).endsWith("link.log"));
    }

    @Test
    public void fetchSearchAndDateRangeReadTheEntries() throws Exception {
        File log = new File(logFolder(), "a.log");
        EntryDetector<LocalFilePath, ResultEntry> fetch = dataService.getModel(EntryDetector.class);
        List<ResultEntry> fetched = new ArrayList<>();
        // a.log is 59 bytes, 30 for the first line and 29 for the second, well under the 65536
        // passed, and the loaded result flattens to its two entries.
        fetched.add(fetch.loadOne(file(log), 65536, new MessageLog(context)));
        assertEquals(2, texts(fetched).size());

        // A gzip copy of the same bytes, read with refreshOne, must give the same texts as the
        // plain load.
        File gz = new File(log.getParentFile(), "a.log.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write(Files.readAllBytes(log.toPath()));
        }
        List<ResultEntry> last = new ArrayList<>();
        last.add(fetch.refreshOne(file(gz), 65536, new MessageLog(context)));
        assertEquals(texts(fetched), texts(last));

        RunDetector<LocalFilePath, ResultEntry> search = dataService.getModel(RunDetector.class);
        ResultCollector<ResultEntry> hits = new ResultCollector<>(context);
        search.process(file(log), new ContainsFilter("beta").initialize(),
                new UserPreferencesModel().getSearchParameters(), hits, new MessageLog(context));
        // Hits reach the collector asynchronously, so this polls for up to about 10 seconds until
        // the first one arrives.
        for (int wait = 0; wait < 100 && hits.getResults().isEmpty(); wait++) {
            Thread.sleep(100);
        }
        List<String> found = texts(hits.getResults());
        // Only the second entry of a.log contains beta, so exactly one text is expected.
        assertEquals(1, found.size());
        assertTrue(found.get(0).contains("beta two"));

        DateDetector<LocalFilePath> dates = dataService.getModel(DateDetector.class);
        // The expected hours, 10 and 11, are those of a.log's first and last lines.
        Calendar from = dates.computeStart(file(log), new MessageLog(context));
        Calendar to = dates.computeEnd(file(log), new MessageLog(context));
        assertEquals(10, from.get(Calendar.HOUR_OF_DAY));
        assertEquals(11, to.get(Calendar.HOUR_OF_DAY));
    }
}
