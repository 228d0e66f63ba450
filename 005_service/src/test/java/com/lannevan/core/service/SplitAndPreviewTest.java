/*
 * Starts the assembled program once for the class, then drives its split and index services
 * through the bean exporter, using files made in a temporary folder. The split test writes nothing
 * to its file: the file only names the source of a content entry, while the text is passed in
 * memory and cut by the shared date-led strategy. The preview and encoding tests call the index
 * service, which answers through a result collector. Each of them polls that collector until a
 * result arrives or about ten seconds pass, and only then checks what came.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.p.IndexService;
import com.lannevan.core.api.p.SplitService;
import com.lannevan.core.api.results.ContentCache;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.util.ContentEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.task.ResultCollector;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.service.b.ServiceBeanExporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Through the started program: a text is split into entries by a date-led strategy, the preview of a file gives
 * its first 64 KiB, and autofind detects a file's encoding. (Date detection and UTF-8 detection need hidden strings,
 * see the README.)
 */
public class SplitAndPreviewTest {

    /**
     * One folder serves the whole class; newFile creates each file empty inside it, and the folder
     * is removed after the last test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();



    /**
     * Five lines open with a timestamp and two indented lines continue the entry above them, so a
     * date-led split must give five entries, the second and fourth of them two lines long.
     */
    private static final String TEXT = "2024-03-05 14:22:01 INFO started\n"
            + "2024-03-05 14:22:02 ERROR disk full\n    at the second line\n"
            + "2024-03-05 14:22:03 INFO retry\n"
            + "2024-03-06 09:00:00 WARN slow\n    waited 5s\n"
            + "2024-03-07 23:59:59 INFO stopped\n";

    /**
     * The program is started once before all tests and stopped after them, so the tests share its
     * services.
     */
    @BeforeClass
    public static void start() throws Exception {
        StartedProgram.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        StartedProgram.stop();
    }

    /**
     * Builds a file path read as UTF-8 with the given strategy, which may be null, as the preview
     * test passes it.
     */
    private static LocalPath path(File file, SplitStrategy strategy) {
        return new LocalPath.LocalPathFactory().setPath(file.getPath()).asFile().setEncoding("UTF-8")
                .setStrategy(strategy).build();
    }


    /**
     * Cuts the text with DATE_LED and flattens any grouping entries, so callers see only the leaf
     * entries, in their order.
     */
    private static List<ResultEntry> split(String text) throws Exception {
        File file = folder.newFile();
        // The file stays empty: it only gives the content entry a source path, with
        // NULL_SPLIT_STRATEGY, while the text itself comes in memory.
        LocalFilePath source = new LocalFilePath(file, path(file, SplitStrategy.NULL_SPLIT_STRATEGY));
        // The single split result is wrapped in a one-item list so flatten can expand it if it is
        // a grouping entry.
        return StartedProgram.flatten(Collections.singletonList(
                ServiceBeanExporter.getBean(SplitService.class).split(new ContentEntry(0, text, source), StartedProgram.DATE_LED)));
    }

    @Test
    public void splitCutsADateLedTextIntoEntriesWithTheirDates() throws Exception {
        List<ResultEntry> entries = split(TEXT);
        assertEquals(5, entries.size());
        assertEquals("2024-03-05 14:22:02 ERROR disk full\n    at the second line\n", entries.get(1).getText());
        assertEquals("2024-03-06 09:00:00 WARN slow\n    waited 5s\n", entries.get(3).getText());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (ResultEntry entry : entries) {
            // The first 19 characters of each entry are its timestamp in yyyy-MM-dd HH:mm:ss form,
            // so formatting the parsed date back must give those characters unchanged.
            assertEquals(entry.getText().substring(0, 19), format.format(entry.getDate()));
        }

        // Text where no line matches the pattern is not dropped: it comes back as one entry
        // holding all of it.
        List<ResultEntry> unmatched = split("no timestamp here\nnor here\n");
        assertEquals(1, unmatched.size());
        assertEquals("no timestamp here\nnor here\n", unmatched.get(0).getText());
    }

    @Test
    public void previewGivesTheFirst64KiBOfAFile() throws Exception {
        StringBuilder text = new StringBuilder();
        // Each line is 5 characters for the word and space, 6 digits and 20 more, plus a
        // one-character newline, so 32 in all; 3,125 lines reach 100,000 characters, well past the
        // 65,536 the preview should keep.
        for (int line = 0; text.length() < 100000; line++) {
            text.append(String.format("line %06d of the preview file%n", line));
        }
        File file = folder.newFile("big.log");
        // Every character is ASCII, so the UTF-8 bytes match the characters one to one and 64 KiB
        // of bytes is exactly 65,536 characters.
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

        ResultCollector<ContentCache> preview = new ResultCollector<>(new UuidKey());
        // The result arrives through the collector, so the loop below waits up to 100 times 100 ms
        // for it.
        ServiceBeanExporter.getBean(IndexService.class).indexEntry(path(file, null), preview, 0);
        for (int wait = 0; wait < 100 && preview.getResults().isEmpty(); wait++) {
            Thread.sleep(100);
        }
        assertEquals(1, preview.getResults().size());
        StringBuilder previewed = new StringBuilder();
        // The cache may hold its text in several entries, so they are joined in order before the
        // comparison.
        for (ContentEntry entry : preview.getResults().get(0).getAllEntries()) {
            previewed.append(entry.getText());
        }
        assertEquals(text.substring(0, 65536), previewed.toString());
    }

    @Test
    public void autofindDetectsTheEncodingOfASingleByteFile() throws Exception {
        File file = folder.newFile("latin.log");
        // ISO-8859-1 stores each umlaut and the sharp s as one byte above 127, which is not valid
        // UTF-8 where it stands, so the detector has to choose a single-byte charset.
        Files.write(file.toPath(), "2024-03-05 14:22:01 Größe der Datei überschritten, Änderung abgelehnt\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        ResultCollector<FileSystemPath2> found = new ResultCollector<>(new UuidKey());
        // The path is given no encoding; the path the index service reports back carries the
        // encoding it chose.
        ServiceBeanExporter.getBean(IndexService.class).index(Collections.singletonList(
                new LocalPath.LocalPathFactory().setPath(file.getPath()).build()), found, 0);
        for (int wait = 0; wait < 100 && found.getResults().isEmpty(); wait++) {
            Thread.sleep(100);
        }
        String encoding = ((FileSystemPath) found.getResults().get(0)).getEncoding();
        // Both names are accepted because the two charsets map these letters to the same bytes; on
        // failure the message shows the encoding found.
        assertTrue(encoding, Arrays.asList("ISO-8859-1", "windows-1252").contains(encoding));
    }
}
