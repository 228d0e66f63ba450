/*
 * Starts the assembled program once for the class and checks it through the service bean exporter:
 * each service of the api is handed out, and local and SSH folders are listed with a glob and
 * browsed. The SSH tests reach a server named by ssh.* system properties, with defaults for a
 * local test server, and need files that its login user can read. The last check asks whether
 * detection applies to an SSH path for which no detection result exists.
 */
package com.lannevan.core.service.b;

import com.lannevan.core.api.ResourceNotFoundException;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.p.DetectService;
import com.lannevan.core.api.p.DiscoverService;
import com.lannevan.core.api.p.FetchService;
import com.lannevan.core.api.p.IndexService;
import com.lannevan.core.api.p.ListenerService;
import com.lannevan.core.api.p.PathService;
import com.lannevan.core.api.p.SearchService;
import com.lannevan.core.api.p.SplitService;
import com.lannevan.core.api.p.TailService;
import com.lannevan.core.api.service.data.DetectionCheckService;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.service.StartedProgram;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.ShellPath;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * The whole program started as Felix starts it (kernel, local, shell, service): the services of api/p are handed
 * out, and local paths, and paths on the SSH server of .ci/sshd.sh (system properties ssh.*), are resolved and
 * browsed through them.
 */
public class ServiceActivatorTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();


    @BeforeClass
    public static void start() throws Exception {
        StartedProgram.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        StartedProgram.stop();
    }

    @Test
    public void everyServiceIsHandedOut() {
        for (Class<?> service : Arrays.asList(DetectService.class, DiscoverService.class, FetchService.class,
                IndexService.class, ListenerService.class, PathService.class, SearchService.class, SplitService.class,
                TailService.class)) {
            // A missing bean fails with the service's class name as the message.
            assertNotNull(service.getName(), ServiceBeanExporter.getBean(service));
        }
    }

    @Test
    public void localPathsAreResolvedAndBrowsedThroughTheServices() throws Exception {
        // Three files and a subfolder: the glob below must keep only the two .log files, while
        // discovery must list all four entries, the folder included.
        File dir = folder.newFolder("logs");
        Files.write(new File(dir, "a.log").toPath(), "one\n".getBytes());
        Files.write(new File(dir, "b.log").toPath(), "two\n".getBytes());
        Files.write(new File(dir, "c.txt").toPath(), "three\n".getBytes());
        new File(dir, "sub").mkdir();

        PathService paths = ServiceBeanExporter.getBean(PathService.class);
        // The last part of the path is a glob, so the path stands for every matching file in the
        // folder.
        LocalPath mask = new LocalPath.LocalPathFactory().setPath(dir.getPath() + "/*.log").build();
        List<String> logs = paths.listPaths(mask, new UuidKey()).stream()
                .map(p -> new File(((LocalFilePath) p).getName()).getName()).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("a.log", "b.log"), logs);
        // resolvePaths must give as many paths as the glob matches, two.
        assertEquals(2, paths.resolvePaths(mask, new UuidKey()).size());

        List<FileSystemPath2> children = ServiceBeanExporter.getBean(DiscoverService.class)
                .discover(new LocalPath.LocalPathFactory().setPath(dir.getPath()).build(), new UuidKey()).getChildren();
        // a.log, b.log, c.txt and sub: discovery lists folders as well as files.
        assertEquals(4, children.size());

        // Discovering a path that does not exist must throw ResourceNotFoundException; fail() is
        // reached only if nothing is thrown.
        try {
            ServiceBeanExporter.getBean(DiscoverService.class).discover(
                    new LocalPath.LocalPathFactory().setPath(dir.getPath() + "/missing").build(), new UuidKey());
            fail();
        } catch (ResourceNotFoundException e) {
            // the code's error for a path that does not exist
        }
    }

    @Test
    public void sshPathsAreResolvedAndBrowsedThroughTheServices() throws Exception {
        File dir = folder.newFolder("remote");
        // The SSH login user need not be the user running the test, so the temporary root and the
        // remote folder are made readable and searchable for all users.
        for (File readable : Arrays.asList(folder.getRoot(), dir)) {
            readable.setReadable(true, false);
            readable.setExecutable(true, false);
        }
        // Each file holds its own name as content and is made readable for all users.
        for (String name : Arrays.asList("a.log", "b.log", "c.txt")) {
            Files.write(new File(dir, name).toPath(), name.getBytes());
            new File(dir, name).setReadable(true, false);
        }
        ShellDataSource host = sshHost();

        // The same glob over an SSH path must match the same two files as the local listing.
        List<String> logs = ServiceBeanExporter.getBean(PathService.class).listPaths(ShellPath.factory()
                .withPath(dir.getPath() + "/*.log").withDataSource(host).build(), new UuidKey()).stream()
                .map(p -> new File(p.getPath()).getName()).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("a.log", "b.log"), logs);

        // Only files count in the comparison, so any folder entries that discovery returns are
        // filtered out.
        List<String> children = ServiceBeanExporter.getBean(DiscoverService.class).discover(ShellPath.factory()
                .withPath(dir.getPath()).asDirectory().withDataSource(host).build(), new UuidKey()).getChildren()
                .stream().filter(FileSystemPath2::isFile).map(p -> new File(p.getPath()).getName()).sorted()
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("a.log", "b.log", "c.txt"), children);
    }

    @Test
    public void aHostWithNoDetectionResultIsNotApplicable() {
        // The path has a strategy and a host, yet no detection result was made for it, so
        // isApplicable must answer false.
        assertFalse(ServiceBeanExporter.getBean(DetectionCheckService.class).isApplicable(ShellPath.factory()
                .withPath("/var/log/syslog").withStrategy(StartedProgram.DATE_LED).withDataSource(sshHost()).build()));
    }

    private static ShellDataSource sshHost() {
        // Host, port, user and password come from ssh.* system properties, falling back to a local
        // server on port 2222 when they are unset.
        return ShellDataSourceFactory.createBasic(System.getProperty("ssh.host", "127.0.0.1"),
                Integer.getInteger("ssh.port", 2222), new PasswordAuthenticator(System.getProperty("ssh.user", "sshtest"),
                        System.getProperty("ssh.password", "sshtest")));
    }
}
