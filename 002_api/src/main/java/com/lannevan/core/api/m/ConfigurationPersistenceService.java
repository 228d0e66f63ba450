package com.lannevan.core.api.m;

import java.io.File;

/**
 * A preferences repository interface providing additional preferences operations.
 */
public interface ConfigurationPersistenceService extends PreferencesRepository
{
    /**
     * Load stored preferences.
     * @param securityPreferences Security preferences.
     * @throws PreferencesException On any access error.
     */
    void load(SecurityPreferences securityPreferences) throws PreferencesException;

    /**
     * Store given preferences to the default path.
     * @param securityPreferences Security preferences.
     * @throws PreferencesException On any access error.
     */
    void store(SecurityPreferences securityPreferences) throws PreferencesException;

    /**
     * Export user preferences to the given file path.
     * @param targetPath Target path.
     * @param securityPreferences Security preferences.
     * @throws PreferencesException On any access error.
     */
    void exportTo(File targetPath, SecurityPreferences securityPreferences) throws PreferencesException;

    /**
     * Import user preferences stored in a different path.
     * @param sourcePath Source path.
     * @param securityPreferences Security preferences.
     * @param securePasswords Whether passwords are secured.
     * @throws PreferencesException On any access error.
     */
    void importFrom(File sourcePath, SecurityPreferences securityPreferences, boolean securePasswords) throws PreferencesException;
}
