/*
 * Declares storage of data profiles, with add-or-update in one call, deletion, and lookup by UUID
 * or by name; it also lists every known data source.
 */
package com.lannevan.core.api.m;

import com.lannevan.core.api.model.DataProfile;
import com.lannevan.core.api.model.DataSource;

import java.util.Set;

public interface ProfileStore {

    Set<DataSource> getAllDataSources();

    Set<DataProfile> getAllDataProfiles();

    DataProfile addOrUpdateDataProfile(DataProfile dataProfile);

    void deleteProfile(DataProfile dataProfile);

    DataProfile getDataProfileByUUID(String uuid);

    DataProfile getDataProfileByName(String name);

}
