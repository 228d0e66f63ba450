package com.lannevan.core.api.util;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.m.PreferencesManager;
import com.lannevan.core.api.m.UserPreferencesModel;

/**
 * Helpers for the context a data service is given.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * Resolves the user settings of a service context.
     *
     * @param serviceContext the context of the service; null if no context was set yet
     * @return the settings of the context, or the default settings if there is no context or it holds no settings
     */
    public static UserPreferencesModel resolveSettings(final PreferencesManager serviceContext) {
        if (serviceContext != null) {
            final UserPreferencesModel settings = serviceContext.getPreferences();
            if (settings != null) {
                return settings;
            }
        }
        return new UserPreferencesModel();
    }

    /** The filter a task is given; it must be set. */
    public static Filter require(final Filter filter) {
        return Preconditions.checkNotNull(filter);
    }

    /** The filter that takes effect for a task: the one given (a filter has no defaults to apply). */
    public static Filter resolve(final Filter filter) {
        return filter;
    }
}
