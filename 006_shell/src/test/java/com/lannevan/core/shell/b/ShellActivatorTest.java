/*
 * Starts the kernel activator and then the shell activator, checks what the shell exports, and
 * stops both in reverse order in the finally block, so the shell never runs without the kernel,
 * even when an assertion fails. The checks run in a set order: the data service's features are
 * checked first, then a scan of a tilde path against the SSH server opens pooled connections, and
 * finally the exported reset must bring the plain factory's resource count down to zero.
 */
package com.lannevan.core.shell.b;

import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.detectors.ScanDetector;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.kernel.d.KernelActivator;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.ShellPath;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.core.shell.g.ShellResourceFactoryImpl;

import java.lang.reflect.Field;

import org.junit.Test;
import org.springframework.context.ApplicationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The shell bundle's start after the kernel's, against the SSH server of .ci/sshd.sh (system properties ssh.*):
 * the shell DataService gives each of its features and resolves ~ to the user's home, and the exported resource
 * factory's reset closes the connections that the plain factory opened.
 */
public class ShellActivatorTest {

    /**
     * Defaults apply only when the ssh.* system property is absent.
     */
    private static final String HOST = System.getProperty("ssh.host", "127.0.0.1");
    private static final int PORT = Integer.getInteger("ssh.port", 2222);
    private static final String USER = System.getProperty("ssh.user", "sshtest");
    private static final String PASSWORD = System.getProperty("ssh.password", "sshtest");

    @Test
    @SuppressWarnings("unchecked")
    public void startHandsOnTheShellDataServiceAndAResettableResourceFactory() throws Exception {
        KernelActivator kernel = new KernelActivator();
        ShellActivator shell = new ShellActivator();
        // Both activators receive a null context here.
        kernel.start(null);
        shell.start(null);
        try {
            DataService dataService = ShellBeanExporter.getInstance().getDataService();
            assertTrue(dataService.hasModel(ShellDataSource.class));
            // Exactly six feature classes are expected, so adding or removing a feature changes
            // this number.
            assertEquals(6, dataService.getModelClasses().size());
            for (Class<? extends Detector> feature : dataService.getModelClasses()) {
                // The model registered for each feature class must be an instance of that class.
                assertTrue(feature.isInstance(dataService.getModel(feature)));
            }

            ShellDataSource host = ShellDataSourceFactory.createBasic(HOST, PORT, new PasswordAuthenticator(USER, PASSWORD));
            ShellPath keys = ShellPath.factory().withPath("~/.ssh").asDirectory().withDataSource(host).build();
            // The scan must expand ~ to the user's home, which is expected under /home on the test
            // server.
            assertEquals("/home/" + USER + "/.ssh",
                    dataService.getModel(ScanDetector.class).scan(keys, new UuidKey()).getRoot().getPath());

            // The application context is a private field of ShellActivator, so it is read through
            // reflection to reach the plain factory bean.
            Field context = ShellActivator.class.getDeclaredField("applicationContext");
            context.setAccessible(true);
            ShellResourceFactoryImpl plain = ((ApplicationContext) context.get(shell)).getBean(ShellResourceFactoryImpl.class);
            // The scan above must have left at least one pooled resource open; otherwise the reset
            // check below would show nothing.
            assertTrue(plain.countResources() > 0);
            // The reset is called on the exported resource, not on the plain bean, so a count of
            // zero shows that it reaches the plain factory's connections.
            ShellBeanExporter.getInstance().getShellResource().reset();
            assertEquals(0, plain.countResources());
        } finally {
            shell.stop(null);
            kernel.stop(null);
        }
    }
}
