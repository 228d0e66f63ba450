/*
 * Tails a UTF-8 path in a temporary folder before the file exists, with a collector that records
 * only the severity of each logged event and keeps each reported error. After 1.5 seconds exactly
 * one INFO_FEEDBACK event must have come. Once the file is written, a second one must arrive
 * within about three seconds, with no errors reported.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.m.UserPreferencesModel;
import com.lannevan.core.api.p.TailService;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.task.ResultCollector;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.service.b.ServiceBeanExporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * TailService through the started program: a file that does not exist yet gets the waiting feedback once, and the
 * found feedback when it appears. (Entries do not come: see the README on api AbstractFileSystemEntry; the local
 * tail task is tested in the local module.)
 */
public class TailServiceTest {

    /**
     * A fresh folder for each test; later.log inside it is only named, never created before the
     * tail starts.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFileThatDoesNotExistYetGetsTheWaitingFeedbackThenTheFoundFeedback() throws Exception {
        // Started here rather than once per class and stopped in finally, so a failing assertion
        // still shuts the services down.
        StartedProgram.start();
        try {
            File log = new File(folder.getRoot(), "later.log");
            // The callback may be called from a thread other than the test's, so feedback is a
            // synchronized list; event texts are dropped.
            List<Severity> feedback = Collections.synchronizedList(new ArrayList<>());
            List<Exception> errors = new ArrayList<>();
            ResultCollector<ResultEntry> callback = new ResultCollector<ResultEntry>(new UuidKey()) {
                @Override
                public void log(Severity level, String event) {
                    feedback.add(level);
                }

                @Override
                public void error(Exception e) {
                    errors.add(e);
                }
            };
            // The tail uses the default tail parameters of a new preferences model.
            ServiceBeanExporter.getBean(TailService.class).tail(Collections.singletonList(
                    new LocalPath.LocalPathFactory().setPath(log.getPath()).asFile().setEncoding("UTF-8").build()),
                    new UserPreferencesModel().getTailParameters(), callback);
            // The pause gives the tail time to report waiting; the exact one-element list then
            // proves the waiting feedback was not repeated.
            Thread.sleep(1500);
            assertEquals(Collections.singletonList(Severity.INFO_FEEDBACK), feedback);

            Files.write(log.toPath(), "2024-03-05 10:00:00 INFO started\n".getBytes(StandardCharsets.UTF_8));
            // Waits up to 30 times 100 ms for the second INFO_FEEDBACK, the one that reports the
            // file found.
            for (int wait = 0; wait < 30 && Collections.frequency(feedback, Severity.INFO_FEEDBACK) < 2; wait++) {
                Thread.sleep(100);
            }
            assertEquals(2, Collections.frequency(feedback, Severity.INFO_FEEDBACK));
            assertTrue(errors.toString(), errors.isEmpty());
            ((UuidKey) callback.getContext()).isWritable();
        } finally {
            StartedProgram.stop();
        }
    }
}
