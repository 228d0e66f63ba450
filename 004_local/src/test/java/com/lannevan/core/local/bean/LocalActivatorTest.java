/*
 * Starts the kernel and local bundles and checks what the local DataService hands out, then reads
 * three small files through the local resource factory. The first test stops the bundles in a
 * finally block, so they are stopped even when an assertion fails. The second test needs no
 * started bundles: it builds LocalResourceFactoryImpl directly and reads one line from each of a
 * plain, a gzip and a zip file written to a temporary folder that is new for each test.
 */
package com.lannevan.core.local.bean;

import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.kernel.d.KernelActivator;
import com.lannevan.core.local.file.LocalDataSource;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.resource.LocalResourceFactoryImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The local bundle's start after the kernel's: the local DataService gives each of its features, and the
 * resource factory reads a plain, a gzip and a zip file.
 */
public class LocalActivatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startHandsOnTheLocalDataServiceWithEachFeature() throws Exception {
        KernelActivator kernel = new KernelActivator();
        LocalActivator local = new LocalActivator();
        // The kernel starts before the local bundle, and teardown stops them the other way round.
        kernel.start(null);
        local.start(null);
        try {
            DataService dataService = LocalBeanExporter.getBean(DataService.class);
            assertTrue(dataService.hasModel(LocalDataSource.class));
            // Six feature classes are expected, and the loop looks up each one, whose model must
            // be an instance of that same class.
            assertEquals(6, dataService.getModelClasses().size());
            for (Class<? extends Detector> feature : dataService.getModelClasses()) {
                assertTrue(feature.isInstance(dataService.getModel(feature)));
            }
        } finally {
            local.stop(null);
            kernel.stop(null);
        }
    }

    @Test
    public void resourceFactoryReadsPlainGzipAndZipFiles() throws Exception {
        File plain = folder.newFile("app.log");
        Files.write(plain.toPath(), "plain line\n".getBytes(StandardCharsets.UTF_8));
        File gzip = folder.newFile("app.log.gz");
        // Try-with-resources closes the GZIPOutputStream, which writes the gzip trailer; without
        // the close the file would be cut short before it is read.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gzip))) {
            out.write("gzip line\n".getBytes(StandardCharsets.UTF_8));
        }
        File zip = folder.newFile("app.zip");
        // The archive holds one entry named app.log, and the test expects the reader of the .zip
        // file to yield that entry's text.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("app.log"));
            out.write("zip line\n".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The factory is created with plain new, outside Spring and without the started bundles.
        LocalResourceFactoryImpl factory = new LocalResourceFactoryImpl();
        assertEquals("plain line", firstLine(factory, plain));
        assertEquals("gzip line", firstLine(factory, gzip));
        assertEquals("zip line", firstLine(factory, zip));
    }

    /**
     * Wraps the file in a UTF-8 local file path, opens it through the factory and returns the
     * first line without its terminator, as BufferedReader.readLine gives it; try-with-resources
     * closes the reader afterwards.
     */
    private static String firstLine(LocalResourceFactoryImpl factory, File file) throws Exception {
        LocalPath path = new LocalPath.LocalPathFactory().setPath(file.getPath()).asFile()
                .setEncoding("UTF-8").build();
        try (Reader reader = factory.openReader(new LocalFilePath(file, path), null)) {
            assertNotNull(reader);
            return new BufferedReader(reader).readLine();
        }
    }
}
