/*
 * Offers the same configuration API as the file-backed service but keeps everything in one
 * Configuration created by the constructor and never persists it. The four persistence operations
 * have empty bodies, so data lives only as long as this object and nothing is read from or written
 * to disk. Every query and change delegates directly to the held Configuration.
 */
package com.lannevan.core.configuration;

import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.DataProfile;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.m.ConfigurationPersistenceService;
import com.lannevan.core.api.m.SecurityPreferences;
import com.lannevan.core.api.m.PreferencesException;

import java.io.File;
import java.util.Set;

public class InMemoryConfigurationService implements ConfigurationPersistenceService
{

    /**
     * Final, so one instance serves the whole lifetime of the service; unlike the file-backed
     * service, no load ever replaces it.
     */
    private final Configuration configuration;


    public InMemoryConfigurationService()
    {
        configuration = new Configuration();
    }

    /**
     * Has no effect: the file is not read and the held configuration is unchanged.
     */
    @Override
    public void importFrom( File previousConfigFile,
                            SecurityPreferences securityPreferences,
                            boolean securePasswords ) throws PreferencesException
    {
    }


    /**
     * Has no effect; no file is created or written.
     */
    @Override
    public void exportTo( File configFile,
                          SecurityPreferences securityPreferences ) throws PreferencesException
    {
    }


    /**
     * Has no effect, since there is no backing store to write to.
     */
    @Override
    public void store( SecurityPreferences securityPreferences ) throws PreferencesException
    {
    }


    /**
     * Has no effect; the held configuration is never reloaded or reset.
     */
    @Override
    public void load( SecurityPreferences securityPreferences ) throws PreferencesException
    {
    }


    @Override
    public Set<DataProfile> getAllDataProfiles()
    {
        return configuration.getAllDataProfiles();
    }

    @Override
    public DataProfile getDataProfileByUUID( String uuid )
    {
        return configuration.getDataProfileByUUID( uuid );
    }

    @Override
    public DataProfile getDataProfileByName( String profileName )
    {
        return configuration.getDataProfileByName( profileName );
    }

    @Override
    public Set<DataSource> getAllDataSources()
    {
        return configuration.getAllDataSources();
    }

    @Override
    public Set<FileSystemPath2> getAllDataPathDescriptors()
    {
        return configuration.getAllDataPathDescriptors();
    }


    @Override
    public void deleteProfile( DataProfile existingProfile )
    {
        configuration.deleteProfile( existingProfile );
    }


    @Override
    public DataProfile addOrUpdateDataProfile( DataProfile dataProfile )
    {
        configuration.addOrUpdateDataProfile( dataProfile );
        // Returns the argument itself, as the file-backed service does.
        return dataProfile;
    }


    @Override
    public <T extends FileSystemPath2> T addOrUpdateDataPathDescriptor( T dataPathDescriptor )
    {
        configuration.addOrUpdateDataPathDescriptor( dataPathDescriptor );
        return dataPathDescriptor;
    }


    @Override
    public String getVersion()
    {
        // Unlike the file-backed service, the version comes from the Configuration, and no code in
        // this class sets it.
        return configuration.getVersion();
    }


    @Override
    public <T extends DataSource> Set<T> getDataSourcesByType( Class<T> dataSourceClazz )
    {
        return configuration.getDataSourcesByType( dataSourceClazz );
    }


    @Override
    public Set<FileSystemPath2> getDataPathDescriptorsForDataSource( DataSource selectedDataSource )
    {
        return configuration.getDataPathDescriptorsForDataSource( selectedDataSource );
    }


    @Override
    public Set<FileSystemPath2> getDataPathDescriptorsBySourceType( Class<? extends DataSource> dataSourceClazz )
    {
        return configuration.getDataPathDescriptorsBySourceType( dataSourceClazz );
    }


    @Override
    public void deleteDataPathDescriptor( FileSystemPath2 existingDataPathDescriptor ) throws PreferencesException
    {
        configuration.deleteDataPathDescriptor( existingDataPathDescriptor );
    }


    @Override
    public void deleteDataSource( DataSource existingDataSource ) throws PreferencesException
    {
        configuration.deleteDataSource( existingDataSource );
    }


    @Override
    public <D extends DataSource> D addOrUpdateDataSource( D dataSource )
    {
        return configuration.addOrUpdateDataSource( dataSource );
    }
}
