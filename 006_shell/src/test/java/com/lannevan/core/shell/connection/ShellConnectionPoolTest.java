/*
 * Runs ShellConnectionPool against a live SSH server and covers four cases: an exec command's
 * output and exit code, an sftp listing after key login, quick failure on a wrong password, and
 * refusal of a host whose key does not match known_hosts. Each test builds its pool through the
 * helper, which also keeps the pool in a field, so the After method closes its connections even
 * when a test fails. The pool gets a script loader made outside Spring and a cancellation check
 * that always answers false.
 */
package com.lannevan.core.shell.connection;

import com.lannevan.core.shell.browse.ShellPathNode;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.ShellPath;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellConfigBuilder;
import com.lannevan.core.shell.session.ShellExecSession;
import com.lannevan.core.shell.session.ShellFileSystem;
import com.lannevan.core.shell.session.ShellProcessResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.springframework.core.task.SimpleAsyncTaskExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The SSH session layer against a real SSH server. Its address, user, password and key come from the system
 * properties ssh.host, ssh.port, ssh.user, ssh.password and ssh.key; the defaults are the server that
 * .ci/sshd.sh starts.
 */
public class ShellConnectionPoolTest {

    private static final String HOST = System.getProperty("ssh.host", "127.0.0.1");
    private static final int PORT = Integer.getInteger("ssh.port", 2222);
    private static final String USER = System.getProperty("ssh.user", "sshtest");
    private static final String PASSWORD = System.getProperty("ssh.password", "sshtest");
    /**
     * The host-key test also reads the public key stored next to this file, under the same name
     * with ".pub" added.
     */
    private static final String KEY = System.getProperty("ssh.key", "/tmp/ssh-test/id_rsa");

    private ShellConnectionPool pool;

    private ShellConnectionPool pool(Authenticator authenticator) {
        ShellDataSource dataSource = ShellDataSourceFactory.createBasic(HOST, PORT, authenticator);
        // The lambda is the cancellation check and never cancels. The pool is stored before it is
        // returned, so closePool can always find it.
        pool = new ShellConnectionPool(dataSource, new SimpleAsyncTaskExecutor(), new ShellScriptLoader(), () -> false);
        return pool;
    }

    @After
    public void closePool() {
        if (pool != null) {
            // The pool is still null when a test fails before building one.
            pool.closeAll();
        }
    }

    @Test
    public void execSessionReturnsOutputAndExitCode() {
        ShellExecSession session = pool(new PasswordAuthenticator(USER, PASSWORD)).acquire(ShellExecSession.class, 10000);
        // The command prints and then exits with 3. The output must still be returned, and
        // checkSucceeded must throw.
        ShellProcessResult result = session.run(new ShellConfigBuilder().command("echo hello; exit 3").build());
        assertEquals("hello\n", result.getOutputText("UTF-8"));
        try {
            result.checkSucceeded("echo", null);
            fail();
        } catch (RuntimeException e) {
            // This matches the "exit code N" part of ShellResultImpl's failure message.
            assertTrue(e.getMessage(), e.getMessage().contains("exit code 3"));
        }
        session.close();
    }

    @Test
    public void sftpListingByKeyGivesFilesWithSizeTimeAndType() throws Exception {
        File folder = Files.createTempDirectory("sftp-list").toFile();
        // The second argument false gives every user read and execute access to the folder, so the
        // sftp login user can list it even when it does not own the folder.
        folder.setReadable(true, false);
        folder.setExecutable(true, false);
        Files.write(new File(folder, "a.log").toPath(), "12345".getBytes(StandardCharsets.UTF_8));
        new File(folder, "sub").mkdir();
        // The expected modification time is taken before the listing starts.
        long mtime = new File(folder, "a.log").lastModified();

        ShellFileSystem fileSystem = pool(new KeyAuthenticator(USER, KEY, null)).acquire(ShellFileSystem.class, 10000);
        ShellPathNode node = fileSystem.listDirectory(
                ShellPath.factory().withPath(folder.getPath()).asDirectory().build());
        Map<String, ShellPath> children = node.getPaths().stream()
                .collect(Collectors.toMap(p -> new File(p.getPath()).getName(), p -> p));
        assertEquals(folder.getPath() + "/a.log", children.get("a.log").getPath());
        assertTrue(children.get("a.log").isFile());
        // The file holds "12345", which is five bytes.
        assertEquals(5, children.get("a.log").getSize());
        // Both times are cut to whole seconds, so only second precision is compared.
        assertEquals(mtime / 1000, children.get("a.log").getMtime() / 1000);
        assertTrue(children.get("sub").isDirectory());
        fileSystem.close();
    }

    @Test
    public void wrongPasswordFailsAtOnce() {
        long start = System.currentTimeMillis();
        try {
            pool(new PasswordAuthenticator(USER, "wrong")).acquire(ShellExecSession.class, 30000);
            fail();
        } catch (RuntimeException e) {
            // The login must fail well within the acquire's 30000 limit instead of being retried
            // until that limit runs out.
            assertTrue(System.currentTimeMillis() - start < 15000);
        }
    }

    @Test
    public void hostWhoseKeyDiffersFromKnownHostsIsRefused() throws Exception {
        File knownHosts = File.createTempFile("known_hosts", null);
        String otherKey = new String(Files.readAllBytes(new File(KEY + ".pub").toPath()), StandardCharsets.UTF_8);
        String name = PORT == 22 ? HOST : "[" + HOST + "]:" + PORT;
        // The user's public key is written as the host's key, so it does not match the key the
        // server presents.
        Files.write(knownHosts.toPath(), (name + " " + otherKey).getBytes(StandardCharsets.UTF_8));
        // The property points the connection at this file. It is cleared in finally, so other
        // tests go back to the default known hosts.
        System.setProperty("shell.known.hosts", knownHosts.getPath());
        try {
            pool(new PasswordAuthenticator(USER, PASSWORD)).acquire(ShellExecSession.class, 10000);
            fail();
        } catch (RuntimeException e) {
            // This is the text JSch uses when a host's key differs from its known_hosts entry.
            assertTrue(e.getMessage(), e.getMessage().contains("HostKey has been changed"));
        } finally {
            System.clearProperty("shell.known.hosts");
        }
    }
}
