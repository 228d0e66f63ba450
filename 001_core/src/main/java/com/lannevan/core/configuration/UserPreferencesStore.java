package com.lannevan.core.configuration;

import com.lannevan.core.api.m.ProxyPreferences;
import com.lannevan.core.api.m.SecurityPreferences;
import com.lannevan.core.api.m.PreferencesException;
import com.lannevan.core.api.m.UserPreferencesModel;
import com.lannevan.core.api.m.PreferencesManager;
import com.lannevan.core.api.m.a.LogLevelConfigPreferences;
import com.lannevan.core.api.m.a.LogLevelConfiguration;
import com.lannevan.core.api.support.CoreUtils;
import com.lannevan.core.security.crypto.PasswordCipher;
import com.lannevan.core.security.crypto.PasswordCipherFactory;

import java.io.File;
import java.io.IOException;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class represents access to user settings.
 */
public class UserPreferencesStore implements PreferencesManager
{

    private final String path;
    private final String version;
    private final String encoding;
    private UserPreferencesModel preferences;
    private final PasswordCipher passwordCipher;

    /** Obfuscated string literals, decoded once at class initialization. */
    private static final String[] STRINGS = { decode( "" ), decode( "" ) };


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
                    mask = 4;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 39;
                    break;
                default:
                    mask = 4;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ mask );
        }
        return new String( chars ).intern();
    }


    /**
     * Constructor.
     *
     * @param path path to file containing settings
     */
    public UserPreferencesStore( final String path,
                                 final String version )
    {
        this( path, version, Encoding.UTF8.toString() );
    }


    /**
     * Constructor.
     *
     * @param path path to file containing settings
     */
    UserPreferencesStore( final String path,
                          final String version,
                          final String encoding )
    {
        this.path = path;
        this.version = version;
        this.encoding = encoding;
        this.passwordCipher = PasswordCipherFactory.create();
        this.preferences = readPreferences( new File( path ) );
        preferences.setVersion( this.version );
    }


    /**
     * Gets user preferences object. Change it in order to change user settings.
     *
     * @return user preferences
     */
    @Override
    public UserPreferencesModel getPreferences()
    {
        return preferences;
    }


    public void setPreferences( UserPreferencesModel preferences )
    {
        this.preferences = preferences;
    }


    /**
     * Saves user settings in the prompted place.
     */
    @Override
    public void flush()
    {
        saveTo( new File( this.path ) );
    }


    /**
     * Reads user settings from the prompted place.
     */
    @Override
    public void reset()
    {
        loadFrom( new File( this.path ) );
    }


    /**
     * Returns path of the document.
     *
     * @return document path
     */
    @Override
    public String getPreferencesPath()
    {
        return path;
    }


    /**
     * Reads user settings from external path.
     *
     * @param source source of the document
     */
    public final void loadFrom( final File source )
    {
        preferences = readPreferences( source );
    }


    /**
     * Reads user preferences from the prompted source.
     *
     * @param source place from where the file should be loaded
     * @return user preferences
     */
    private UserPreferencesModel readPreferences( final File source )
    {
        return removeDefaultLogLevel( decryptProxyPassword( readFile( source ) ) );
    }


    /**
     * Reads user preferences from the prompted source.
     *
     * @param source place from where the file should be loaded
     * @return user preferences
     * @throws PreferencesException thrown if the settings could not be read for any
     * reason
     */
    UserPreferencesModel readFile( final File source )
    {
        try
        {
            if( ( !source.exists() ) || ( !source.canRead() ) )
            {
                return new UserPreferencesModel();
            }

            return readModel( source );
        }
        catch( IOException exception )
        {
            throw new PreferencesException( STRINGS[0] + exception.getMessage(), exception );
        }
    }


    private UserPreferencesModel readModel( final File source ) throws IOException
    {
        final String settingsData = FileUtils.readFileToString( source, encoding );
        return CoreUtils.fromXml( UserPreferencesModel.class, settingsData );
    }


    private UserPreferencesModel decryptProxyPassword( final UserPreferencesModel preferences )
    {
        final ProxyPreferences proxyPreferences = preferences.getProxyPreferences();
        if( passwordCipher.isEncrypted( proxyPreferences.getProxyPassword() ) )
        {
            proxyPreferences.setProxyPassword( passwordCipher.decrypt( proxyPreferences.getProxyPassword() ) );
        }

        return preferences;
    }


    private UserPreferencesModel removeDefaultLogLevel( final UserPreferencesModel model )
    {
        final LogLevelConfigPreferences logLevelPrefs = model.getLogLevelConfigPreferences();

        while( hasAnyPattern( logLevelPrefs.getDefaultConfiguration() ) )
        {
            final LogLevelConfiguration defaultConfig = logLevelPrefs.getDefaultConfiguration();
            logLevelPrefs.setConfigurations( logLevelPrefs.getConfigurations().stream().
                    filter( ( config ) -> ( config != defaultConfig ) ).
                    collect( Collectors.toList() ) );
        }
        return model;
    }


    static boolean hasAnyPattern( final LogLevelConfiguration defaultConfig )
    {
        return defaultConfig.getLogLevelTypes().stream().flatMap( ( type ) -> type.getPatterns().stream() ).
                filter( ( pattern ) -> ( pattern.getText().contains( " " ) ) ).findAny().isPresent();
    }


    /**
     * Saves user settings in the external place.
     *
     * @param destination the user preferences destination
     */
    public void saveTo( final File destination )
    {
        saveModel( preferences, destination );
    }


    /**
     * Saves model in external place.
     *
     * @param model user preferences
     * @param destination destination for user preferences
     */
    private void saveModel( final UserPreferencesModel model,
                            final File destination )
    {
        final ProxyPreferences proxyPreferences = model.getProxyPreferences();
        final String oldPassword = proxyPreferences.getProxyPassword();
        try
        {
            encryptProxyPassword( model );
            writeModel( model, destination );
        }
        finally
        {
            proxyPreferences.setProxyPassword( oldPassword );
        }
    }


    private void encryptProxyPassword( final UserPreferencesModel model )
    {
        final ProxyPreferences proxyPreferences = model.getProxyPreferences();
        final String proxyPassword = proxyPreferences.getProxyPassword();
        final SecurityPreferences securityPreferences = model.getSecurityPreferences();

        if( StringUtils.isNotBlank( proxyPassword ) && securityPreferences.isSecurePasswords() )
        {
            proxyPreferences.setProxyPassword( passwordCipher.encrypt( proxyPassword ) );
        }
    }


    private void writeModel( final UserPreferencesModel model,
                             final File destination )
    {
        try
        {
            final String settingsData = CoreUtils.toXml( UserPreferencesModel.class, model );
            FileUtils.write( destination,
                             settingsData,
                             encoding );
        }
        catch( IOException exception )
        {
            throw new PreferencesException( STRINGS[1] + exception.getMessage(), exception );
        }
    }
}
