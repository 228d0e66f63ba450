package com.lannevan.core.api.config;

import com.lannevan.core.api.m.PreferencesRepository;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.FileSystemPath2;

/**
 * A preferences repository that holds one versioned configuration: data profiles, sources and paths.
 */
public interface ConfigurationStore extends PreferencesRepository {

    /**
     * @return the data source with the given UUID, or {@code null} if there is none
     */
    DataSource getDataSourceByUUID(String uuid);

    /**
     * @return the data path descriptor with the given UUID, or {@code null} if there is none
     */
    FileSystemPath2 getDataDescriptorByUUID(String uuid);

    /**
     * @return a deep copy of this configuration
     */
    ConfigurationStore deepCopy();

    void setVersion(String version);

}
