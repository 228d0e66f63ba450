/*
 * Tests the password handling of DataSourcePasswordSecurityFacade on a shell source that has SSH
 * and sudo passwords, and on a database source. The first test encrypts in place, writes the
 * cipher texts into a configuration file, and checks that a new FileConfigurationService reads the
 * clear passwords back. The second changes one character of a cipher text and expects validation
 * to fail and decryption to throw.
 */
package com.lannevan.core.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lannevan.core.api.m.SecurityPreferences;
import com.lannevan.core.configuration.FileConfigurationService;
import com.lannevan.core.kernel.data.DBDataSource;
import com.lannevan.core.shell.datasource.ElevationApproach;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.SudoConfig;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataSourcePasswordSecurityFacadeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void securePasswordsHoldNoClearPasswordAndANewServiceReadsThemBack() throws Exception {
        ShellDataSource shell = shellSource();
        DBDataSource db = DBDataSource.crateInstanceWithUUID("db-1", "jdbc:h2:mem:x", "dbuser", "db-pass", true);

        // Encryption replaces the passwords on the objects themselves, so the getters below return
        // cipher texts.
        DataSourcePasswordSecurityFacade.encryptPasswords(shell);
        DataSourcePasswordSecurityFacade.encryptPasswords(db);

        String sshCipher = ((PasswordAuthenticator) shell.getAuthenticator()).getPassword();
        String sudoCipher = shell.getSudoConfig().getPassword();
        String dbCipher = db.getPassword();
        // These checks only show that the clear password does not appear inside the stored text;
        // they do not check its format.
        assertFalse(sshCipher.contains("ssh-pass"));
        assertFalse(sudoCipher.contains("sudo-pass"));
        assertFalse(dbCipher.contains("db-pass"));
        assertTrue(DataSourcePasswordSecurityFacade.arePasswordsValid(shell));
        assertTrue(DataSourcePasswordSecurityFacade.arePasswordsValid(db));

        File file = tmp.newFile("configuration.xml");
        // The cipher texts are pasted in as element text; Base64 and the prefix use no characters
        // that XML would need escaped.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<configuration version=\"3.1\"><dataSources>"
                + "<shellDataSource uuid=\"shell-1\"><host>web.example.org</host><port>22</port>"
                + "<passwordAuthenticator><username>ssh-user</username><password>" + sshCipher + "</password></passwordAuthenticator>"
                + "<sudoConfig><user>root</user><passwordRequired>true</passwordRequired><password>" + sudoCipher + "</password></sudoConfig>"
                + "</shellDataSource>"
                + "<dbDataSource uuid=\"db-1\"><url>jdbc:h2:mem:x</url><username>dbuser</username><password>" + dbCipher + "</password>"
                + "<requiresAuthentication>true</requiresAuthentication></dbDataSource>"
                + "</dataSources><dataPaths/><dataProfiles/></configuration>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

        // The constructor reads the file at once, so the clear values asserted below show that
        // loading decrypts the stored passwords.
        FileConfigurationService service = new FileConfigurationService(file.getPath(), "3.1", new SecurityPreferences());

        ShellDataSource loadedShell = service.getDataSourcesByType(ShellDataSource.class).iterator().next();
        DBDataSource loadedDb = service.getDataSourcesByType(DBDataSource.class).iterator().next();
        assertEquals("ssh-pass", ((PasswordAuthenticator) loadedShell.getAuthenticator()).getPassword());
        assertEquals("sudo-pass", loadedShell.getSudoConfig().getPassword());
        assertEquals("db-pass", loadedDb.getPassword());
    }

    @Test
    public void aTamperedCipherTextIsNotValid() {
        DBDataSource db = DBDataSource.crateInstanceWithUUID("db-2", "jdbc:h2:mem:y", "dbuser", "db-pass", true);
        DataSourcePasswordSecurityFacade.encryptPasswords(db);
        String cipherText = db.getPassword();
        // "db-pass" is 7 bytes, so the data is 16 + 12 + 7 + 16 = 51 bytes, or 68 Base64
        // characters with no padding. The second-to-last character therefore lies in the tag, and
        // swapping between A and B makes sure the character really changes.
        int last = cipherText.length() - 2;
        char flipped = cipherText.charAt(last) == 'A' ? 'B' : 'A';
        db.setPassword(cipherText.substring(0, last) + flipped + cipherText.substring(last + 1));

        // Both paths must reject the altered text: validation answers false, and decryption throws
        // IllegalArgumentException instead of returning garbage.
        assertFalse(DataSourcePasswordSecurityFacade.arePasswordsValid(db));
        try {
            DataSourcePasswordSecurityFacade.decryptPasswords(db);
            fail("a tampered cipher text was decrypted");
        } catch (IllegalArgumentException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    /**
     * Builds a source with two passwords, SSH and sudo, so one encryptPasswords call is checked on
     * both.
     */
    private static ShellDataSource shellSource() {
        SudoConfig sudo = new SudoConfig(ElevationApproach.SUDO, "root", true, "sudo-pass", false);
        return ShellDataSourceFactory.createTunneled("web.example.org", 22,
                new PasswordAuthenticator("ssh-user", "ssh-pass"), null, sudo);
    }
}
