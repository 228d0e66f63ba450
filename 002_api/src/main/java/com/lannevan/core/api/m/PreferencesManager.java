/*
 * Declares how the user preferences model is read and replaced, and how it moves between memory,
 * its storage path and any given file.
 */
package com.lannevan.core.api.m;

import java.io.File;

public interface PreferencesManager {

    String getPreferencesPath();

    UserPreferencesModel getPreferences();

    void setPreferences(UserPreferencesModel config);

    void reset();

    void flush();

    void loadFrom(File file);

    void saveTo(File file);

}
