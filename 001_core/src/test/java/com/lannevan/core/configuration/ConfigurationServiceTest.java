/*
 * Tests two rules of the configuration services. A data source that a profile reaches through one
 * of its paths cannot be deleted, while an unused one can. A file written with an older version
 * number is read in full and reports the current version afterwards. The first test uses the
 * in-memory service; the second uses a FileConfigurationService over a file in a temporary folder.
 */
package com.lannevan.core.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lannevan.core.api.m.PreferencesException;
import com.lannevan.core.api.m.SecurityPreferences;
import com.lannevan.core.api.model.DataProfile;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.kernel.data.DBDataSource;
import com.lannevan.core.local.file.LocalDataSource;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.ShellPath;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The local source is one shared instance, and the second test sets its connection count to 4
     * from the file. Resetting after each test keeps that value out of other tests.
     */
    @After
    public void resetLocalSource() {
        LocalDataSource.getInstance().resetMaximalConnectionCount();
    }

    @Test
    public void deletingADataSourceThatAProfileUsesIsRefused() {
        InMemoryConfigurationService service = new InMemoryConfigurationService();
        ShellDataSource shell = service.addOrUpdateDataSource(
                ShellDataSourceFactory.createNamed("web", "web.example.org", 22, new PasswordAuthenticator("u", "p")));
        DBDataSource db = service.addOrUpdateDataSource(DBDataSource.createNew("jdbc:h2:mem:x", "u", "p", true));
        ShellPath shellPath = service.addOrUpdateDataPathDescriptor(
                ShellPath.factory().withPath("/var/log/app.log").withDataSource(shell).asFile().build());
        LocalPath localPath = service.addOrUpdateDataPathDescriptor(
                LocalPath.factory().setPath("/tmp/app.log").asFile().build());
        DataProfile profile = DataProfile.createNew("prod");
        profile.addDataPath(shellPath);
        service.addOrUpdateDataProfile(profile);

        // The shell source is in use because the profile holds shellPath, which points to it.
        try {
            service.deleteDataSource(shell);
            fail("a source used by a profile was deleted");
        } catch (PreferencesException expected) {
            // refused
        }
        // After the refusal, the source and its path are both still present, so a refused delete
        // changes nothing.
        assertTrue(service.getAllDataSources().contains(shell));
        assertTrue(service.getAllDataPathDescriptors().contains(shellPath));

        // The database source has no path and belongs to no profile, so this delete goes through.
        service.deleteDataSource(db);
        assertFalse(service.getAllDataSources().contains(db));
        // The local source was never added here, yet it is expected among all sources. The
        // unrelated local path and the profile stay untouched by the delete.
        assertTrue(service.getAllDataSources().contains(LocalDataSource.getInstance()));
        assertTrue(service.getAllDataPathDescriptors().contains(localPath));
        assertEquals(profile, service.getDataProfileByName("prod"));
    }

    @Test
    public void aFileOfAnOlderVersionIsReadWholeAndUpgradedOnLoad() throws Exception {
        File file = tmp.newFile("configuration.xml");
        // The file declares version 1.0 and gives its paths no strategy. The assertions expect
        // version 3.1, the null split strategy on every path, and the plain passwords to load as
        // they are.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<configuration version=\"1.0\"><dataSources>"
                + "<localDataSource maximalThreadCount=\"4\"/>"
                + "<shellDataSource uuid=\"shell-1\"><host>web.example.org</host><port>22</port>"
                + "<passwordAuthenticator><username>u</username><password>p</password></passwordAuthenticator>"
                + "</shellDataSource>"
                + "<dbDataSource uuid=\"db-1\"><url>jdbc:h2:mem:x</url><username>u</username><password>p</password>"
                + "<requiresAuthentication>true</requiresAuthentication></dbDataSource>"
                + "</dataSources><dataPaths>"
                + "<localPath uuid=\"p-local\"><path>/tmp/old.log</path></localPath>"
                + "<shellPath uuid=\"p-shell\"><path>/var/log/app.log</path><dataSource>shell-1</dataSource></shellPath>"
                + "</dataPaths><dataProfiles>"
                + "<dataProfile uuid=\"prof-1\"><name>prod</name>"
                + "<dataPaths><dataPath>p-local</dataPath><dataPath>p-shell</dataPath></dataPaths></dataProfile>"
                + "</dataProfiles></configuration>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

        // Loading and upgrading happen in the constructor; no separate load call is needed.
        FileConfigurationService service =
                new FileConfigurationService(file.getPath(), "3.1", new SecurityPreferences());

        assertEquals("3.1", service.getVersion());
        assertEquals(1, service.getDataSourcesByType(LocalDataSource.class).size());
        // The maximalThreadCount attribute of the local source element ends up as the shared local
        // source's connection count.
        assertEquals(4, LocalDataSource.getInstance().getMaximalConnectionCount());
        ShellDataSource shell = service.getDataSourcesByType(ShellDataSource.class).iterator().next();
        assertEquals("web.example.org", shell.getHost());
        assertEquals("jdbc:h2:mem:x", service.getDataSourcesByType(DBDataSource.class).iterator().next().getUrl());
        assertEquals(2, service.getAllDataPathDescriptors().size());
        for (FileSystemPath2 path : service.getAllDataPathDescriptors()) {
            assertEquals(SplitStrategy.NULL_SPLIT_STRATEGY, path.getStrategy());
        }
        // The shell path is found through its dataSource reference, shell-1, so the reference must
        // be resolved on load.
        FileSystemPath2 shellPath = service.getDataPathDescriptorsForDataSource(shell).iterator().next();
        assertEquals("/var/log/app.log", shellPath.getPath());
        // The profile lists its paths by UUID, and both must resolve for the count to be 2.
        assertEquals(2, service.getDataProfileByName("prod").getDataPathCount());

        // The delete is still refused after loading, so the links from profile to path to source
        // are rebuilt from the UUIDs in the file.
        try {
            service.deleteDataSource(shell);
            fail("a source used by a profile was deleted");
        } catch (PreferencesException expected) {
            // refused
        }
    }
}
