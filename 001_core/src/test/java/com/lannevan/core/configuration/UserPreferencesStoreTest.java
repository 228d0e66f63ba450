/*
 * Tests the store of user preferences. A missing file gives the defaults without creating the
 * file, and reset restores those defaults after edits. A proxy password stored encrypted is read
 * back in clear. One encrypted under the secret property reads back only while that property is
 * set.
 */
package com.lannevan.core.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lannevan.core.api.m.UserPreferencesModel;
import com.lannevan.core.security.crypto.PasswordCipherFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserPreferencesStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aMissingFileGivesTheDefaults() {
        // Only a File object is made here, not the file itself, so the store sees a missing file.
        File file = new File(tmp.getRoot(), "preferences.xml");
        UserPreferencesStore store = new UserPreferencesStore(file.getPath(), "3.1");

        UserPreferencesModel preferences = store.getPreferences();
        assertEquals("3.1", preferences.getVersion());
        assertDefaults(preferences);
        // Reading the defaults must not write the file.
        assertFalse(file.exists());

        // These edits to the returned model are expected to be dropped by reset.
        preferences.getProxyPreferences().setProxyHost("proxy.example.org");
        preferences.getSecurityPreferences().setSecurePasswords(false);
        store.reset();
        assertDefaults(store.getPreferences());
    }

    @Test
    public void aStoredEncryptedProxyPasswordIsReadBackInClear() throws Exception {
        File file = tmp.newFile("preferences.xml");
        // The cipher text comes from the shared cipher, and the store is expected to return its
        // clear value.
        String cipherText = PasswordCipherFactory.getCipher().encrypt("s3cret");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<userPreferencesModel><proxyPreferences proxyEnabled=\"true\">"
                + "<proxyHost>proxy.example.org</proxyHost><proxyUser>alice</proxyUser>"
                + "<proxyPassword>" + cipherText + "</proxyPassword>"
                + "</proxyPreferences></userPreferencesModel>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

        UserPreferencesModel preferences = new UserPreferencesStore(file.getPath(), "3.1").getPreferences();

        assertTrue(preferences.getProxyPreferences().isProxyEnabled());
        assertEquals("proxy.example.org", preferences.getProxyPreferences().getProxyHost());
        assertEquals("alice", preferences.getProxyPreferences().getProxyUser());
        assertEquals("s3cret", preferences.getProxyPreferences().getProxyPassword());
    }

    @Test
    public void aProxyPasswordEncryptedUnderTheSecretSettingReadsBackOnlyUnderIt() throws Exception {
        File file = tmp.newFile("preferences.xml");
        // The property is set before create(), because a cipher reads the secret only when it is
        // constructed; the shared instance from getCipher would keep its earlier secret.
        System.setProperty("core.password.secret", "this site's secret");
        try {
            String xml = "<userPreferencesModel><proxyPreferences><proxyPassword>"
                    + PasswordCipherFactory.create().encrypt("s3cret") + "</proxyPassword></proxyPreferences></userPreferencesModel>";
            Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
            assertEquals("s3cret", new UserPreferencesStore(file.getPath(), "3.1").getPreferences()
                    .getProxyPreferences().getProxyPassword());
        } finally {
            // The property is cleared in finally, so it cannot leak into other tests even when the
            // assertion above fails.
            System.clearProperty("core.password.secret");
        }
        // Without the property, the constructor itself throws IllegalArgumentException, so a
        // password under another secret fails the whole load rather than giving an empty password.
        try {
            new UserPreferencesStore(file.getPath(), "3.1");
            fail();
        } catch (IllegalArgumentException e) {
            // encrypted under another secret
        }
    }

    /**
     * A fresh store and a reset store are both checked against this one list of expected defaults.
     */
    private static void assertDefaults(UserPreferencesModel preferences) {
        assertEquals("", preferences.getProxyPreferences().getProxyHost());
        assertEquals("", preferences.getProxyPreferences().getProxyPassword());
        assertFalse(preferences.getProxyPreferences().isProxyEnabled());
        assertTrue(preferences.getSecurityPreferences().isSecurePasswords());
        assertEquals(1, preferences.getLogLevelConfigPreferences().getConfigurations().size());
        assertTrue(preferences.getLogLevelConfigPreferences().getDefaultConfiguration().isDefault());
        assertEquals(200, preferences.getLogLevelConfigPreferences().getLogLevelDetectionTextLength());
    }
}
