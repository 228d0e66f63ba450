package com.lannevan.core.configuration;

import com.lannevan.core.api.data.DataPathDescriptor;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.settings.ConfigurationPersistenceService;
import com.lannevan.core.api.settings.SecurityPreferences;
import com.lannevan.core.api.settings.SettingsException;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;

public class FileConfigurationService implements ConfigurationPersistenceService
{

    private final String filePath;
    private Configuration configuration;
    private final String version;

    /** Obfuscated string literals, decoded once at class initialization. */
    private static final String[] STRINGS = { decode( "" ), decode( "" ), decode( "" ) };

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode( String encoded )
    {
        char[] chars = encoded.toCharArray();
        for( int index = 0; index < chars.length; index++ )
        {
            int mask;
            switch( index % 5 )
            {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 107;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ mask );
        }
        return new String( chars ).intern();
    }

    public FileConfigurationService( String filePath, String version, SecurityPreferences securityPreferences ) throws SettingsException
    {
        this.filePath = filePath;
        this.version = version;
        readOrCreate( new File( this.filePath ), securityPreferences );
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

    @Override
    public synchronized void applySecurityPreferences( SecurityPreferences securityPreferences ) throws SettingsException
    {
        File file = new File( this.filePath );
        writeFile( file, securityPreferences, false );
        readOrCreate( new File( filePath ), securityPreferences );
    }

    @Override
    public synchronized void load( SecurityPreferences securityPreferences ) throws SettingsException
    {
        readOrCreate( new File( filePath ), securityPreferences );
    }

    @Override
    public synchronized void loadFile( File newFile,
                                       SecurityPreferences newSecurityPreferences ) throws SettingsException
    {
        readOrCreate( newFile, newSecurityPreferences );
    }

    @Override
    public synchronized void saveFile( File newFile,
                                       SecurityPreferences newSecurityPreferences,
                                       boolean forceClearPasswords ) throws SettingsException
    {
        writeFile( newFile, newSecurityPreferences, forceClearPasswords );
    }

    private void readOrCreate( File file, SecurityPreferences securityPreferences ) throws SettingsException
    {
        try
        {
            if( file.exists() )
            {
                readFile( file, securityPreferences );
            }
            else
            {
                createFile( file, securityPreferences );
            }
        }
        catch( IOException | JAXBException ex )
        {
            throw new SettingsException( STRINGS[2] + file.getAbsolutePath(), ex );
        }
    }

    private void readFile( File file, SecurityPreferences securityPreferences ) throws IOException, JAXBException
    {
        configuration = ConfigurationXml.parse( FileUtils.readFileToString( file, Encoding.UTF8.toString() ), securityPreferences );
        ConfigurationUpgrader.upgrade( configuration );
        configuration.setVersion( getVersion() );
    }

    private void createFile( File file, SecurityPreferences securityPreferences ) throws IOException
    {
        configuration = new Configuration();
        configuration.setVersion( getVersion() );
        writeFile( file, securityPreferences, false );
        file.createNewFile();
    }

    private void writeFile( File file, SecurityPreferences securityPreferences, boolean clearPasswords ) throws SettingsException
    {
        try
        {
            FileUtils.write( file, ConfigurationXml.serializeWithOptions( configuration, securityPreferences, clearPasswords ), Encoding.UTF8.toString() );
        }
        catch( JAXBException ex )
        {
            throw new SettingsException( STRINGS[1], ex );
        }
        catch( IOException ex )
        {
            throw new SettingsException( STRINGS[0] + filePath, ex );
        }
    }

    @Override
    public final String getVersion()
    {
        return version;
    }
}
