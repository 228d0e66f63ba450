/*
 * Keeps a configuration of data profiles, data sources and path descriptors in memory and persists
 * it as an XML file at a fixed path. The constructor loads the file, or writes a fresh empty
 * configuration there when the file is missing, so every later query can delegate straight to the
 * held Configuration. Reading goes through ConfigurationXml.parse, then ConfigurationUpgrader, and
 * then stamps the service's version. Writing serializes a deep copy, so password clearing or
 * encryption never touches the in-memory objects. store writes the file and then reads it back,
 * replacing the held object.
 */
package com.lannevan.core.configuration;

import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.DataProfile;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.m.ConfigurationPersistenceService;
import com.lannevan.core.api.m.SecurityPreferences;
import com.lannevan.core.api.m.PreferencesException;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;

public class FileConfigurationService implements ConfigurationPersistenceService
{

    /**
     * Fixed target of store and load; importFrom and exportTo take their own File arguments and
     * never change this path.
     */
    private final String filePath;
    /**
     * Replaced by each successful read or create, so objects a caller obtained before load, store
     * or importFrom belong to the previous instance.
     */
    private Configuration configuration;
    /**
     * Written into every configuration read or created here, overriding whatever version the file
     * itself held.
     */
    private final String version;

    /** Obfuscated string literals, decoded once at class initialization. */
    private static final String[] STRINGS = { decode( "" ), decode( "" ), decode( "" ) };

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode( String encoded )
    {
        // XORs each character with a mask chosen by its index modulo 5, so applying the method
        // twice gives back the input; the result is interned.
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

    /**
     * Reads the file at once, so construction fails with PreferencesException when the file cannot
     * be read, parsed or created.
     */
    public FileConfigurationService( String filePath, String version, SecurityPreferences securityPreferences ) throws PreferencesException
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
        // Returns the passed profile itself rather than anything from the Configuration call.
        configuration.addOrUpdateDataProfile( dataProfile );
        return dataProfile;
    }

    @Override
    public <T extends FileSystemPath2> T addOrUpdateDataPathDescriptor( T dataPathDescriptor )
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

    @Override
    public synchronized void store( SecurityPreferences securityPreferences ) throws PreferencesException
    {
        // Writes with passwords kept, encrypted when the preferences ask for secure passwords,
        // then rereads the file so the held configuration matches what was stored, after
        // decryption and upgrade.
        writeFile( new File( this.filePath ), securityPreferences, false );
        readOrCreate( new File( filePath ), securityPreferences );
    }

    @Override
    public synchronized void load( SecurityPreferences securityPreferences ) throws PreferencesException
    {
        readOrCreate( new File( filePath ), securityPreferences );
    }

    @Override
    public synchronized void importFrom( File newFile,
                                         SecurityPreferences newSecurityPreferences,
                                         boolean securePasswords ) throws PreferencesException
    {
        // Replaces the held configuration with the file's content, or creates that file with an
        // empty configuration when it is missing; filePath is unchanged, so the next store writes
        // the imported data to the service's own file.
        readOrCreate( newFile, newSecurityPreferences );
    }

    @Override
    public synchronized void exportTo( File newFile,
                                       SecurityPreferences newSecurityPreferences ) throws PreferencesException
    {
        // Only the target file changes; the held configuration and filePath stay as they are.
        writeFile( newFile, newSecurityPreferences, false );
    }

    private void readOrCreate( File file, SecurityPreferences securityPreferences ) throws PreferencesException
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
            // IO and XML failures from reading or creating are wrapped together with the absolute
            // path of the file involved.
            throw new PreferencesException( STRINGS[2] + file.getAbsolutePath(), ex );
        }
    }

    private void readFile( File file, SecurityPreferences securityPreferences ) throws IOException, JAXBException
    {
        // The file is read as UTF-8; parse decrypts passwords and applies local data source
        // settings before the upgrade step runs.
        configuration = ConfigurationXml.parse( FileUtils.readFileToString( file, Encoding.UTF8.toString() ), securityPreferences );
        ConfigurationUpgrader.upgrade( configuration );
        configuration.setVersion( getVersion() );
    }

    private void createFile( File file, SecurityPreferences securityPreferences ) throws IOException
    {
        // A new file always starts from an empty configuration stamped with this service's
        // version.
        configuration = new Configuration();
        configuration.setVersion( getVersion() );
        writeFile( file, securityPreferences, false );
        file.createNewFile();
    }

    private void writeFile( File file, SecurityPreferences securityPreferences, boolean clearPasswords ) throws PreferencesException
    {
        try
        {
            // serializeWithOptions works on a deep copy, so clearing or encrypting passwords
            // leaves the held configuration unchanged.
            FileUtils.write( file, ConfigurationXml.serializeWithOptions( configuration, securityPreferences, clearPasswords ), Encoding.UTF8.toString() );
        }
        catch( JAXBException ex )
        {
            throw new PreferencesException( STRINGS[1], ex );
        }
        catch( IOException ex )
        {
            throw new PreferencesException( STRINGS[0] + filePath, ex );
        }
    }

    @Override
    public final String getVersion()
    {
        return version;
    }
}
