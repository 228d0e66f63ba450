/*
 * Joins the profile, data source and path descriptor stores into one repository type that also
 * reports a version string.
 */
package com.lannevan.core.api.m;

public interface PreferencesRepository extends ProfileStore, DataSourceStore, DataPathDescriptorStore {

    String getVersion();

}
