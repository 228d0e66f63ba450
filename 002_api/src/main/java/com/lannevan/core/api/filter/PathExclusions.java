package com.lannevan.core.api.filter;

import com.lannevan.core.api.m.PreferencesManager;

import java.util.function.Supplier;

/**
 * Utility class for creating PathExclusion instances.
 */
public class PathExclusions
{
    private PathExclusions()
    {
    }

    /**
     * Return a PathExclusion that removes all hidden files if
     * the given preferences demand it.
     * @param preferencesManager Preferences manager instance.
     * @return PathExclusion instance.
     */
    public static PathExclusion ofFile(final PreferencesManager preferencesManager)
    {
        return ofSupplier(() -> preferencesManager);
    }

    /**
     * Return a PathExclusion that removes all hidden files if
     * the given preferences demand it.
     * @param preferencesManagerSupplier Supplier for a preferences manager instance.
     * @return PathExclusion instance.
     */
    public static PathExclusion ofSupplier(final Supplier<PreferencesManager> preferencesManagerSupplier)
    {
        return () -> {
            final PreferencesManager preferencesManager = preferencesManagerSupplier.get();
            if ( preferencesManager != null &&
                 preferencesManager.getPreferences().getDataSourcesPreferences().isIgnoreHiddenFiles() )
            {
                return true;
            }

            return false;
        };
    }
}
