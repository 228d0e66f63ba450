package com.lannevan.core.configuration;

import com.lannevan.core.api.data.DataPathDescriptor;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.settings.ConfigurationPersistenceService;
import com.lannevan.core.api.settings.SecurityPreferences;
import com.lannevan.core.api.settings.SettingsException;

import java.io.File;
import java.util.Set;

public class InMemoryConfigurationService implements ConfigurationPersistenceService
{

    private final Configuration configuration;


    public InMemoryConfigurationService()
    {
        configuration = new Configuration();
    }

    @Override
    public void loadFile( File previousConfigFile,
                          SecurityPreferences securityPreferences ) throws SettingsException
    {
    }


    @Override
    public void saveFile( File configFile,
                          SecurityPreferences securityPreferences,
                          boolean forceEncryption ) throws SettingsException
    {
    }


    @Override
    public void applySecurityPreferences( SecurityPreferences securityPreferences ) throws SettingsException
    {
    }


    @Override
    public void load( SecurityPreferences securityPreferences ) throws SettingsException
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
    public Set<DataPathDescriptor> getAllDataPathDescriptors()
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
        return dataProfile;
    }


    @Override
    public <T extends DataPathDescriptor> T addOrUpdateDataPathDescriptor( T dataPathDescriptor )
    {
        configuration.addOrUpdateDataPathDescriptor( dataPathDescriptor );
        return dataPathDescriptor;
    }


    @Override
    public String getVersion()
    {
        return configuration.getVersion();
    }


    @Override
    public <T extends DataSource> Set<T> getDataSourcesByType( Class<T> dataSourceClazz )
    {
        return configuration.getDataSourcesByType( dataSourceClazz );
    }


    @Override
    public Set<DataPathDescriptor> getDataPathDescriptorsForDataSource( DataSource selectedDataSource )
    {
        return configuration.getDataPathDescriptorsForDataSource( selectedDataSource );
    }


    @Override
    public Set<DataPathDescriptor> getDataPathDescriptorsBySourceType( Class<? extends DataSource> dataSourceClazz )
    {
        return configuration.getDataPathDescriptorsBySourceType( dataSourceClazz );
    }


    @Override
    public void deleteDataPathDescriptor( DataPathDescriptor existingDataPathDescriptor ) throws SettingsException
    {
        configuration.deleteDataPathDescriptor( existingDataPathDescriptor );
    }


    @Override
    public void deleteDataSource( DataSource existingDataSource ) throws SettingsException
    {
        configuration.deleteDataSource( existingDataSource );
    }


    @Override
    public <D extends DataSource> D addOrUpdateDataSource( D dataSource )
    {
        return configuration.addOrUpdateDataSource( dataSource );
    }
}
