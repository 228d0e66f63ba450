package com.lannevan.core.configuration;

import com.lannevan.core.api.m.SecurityPreferences;
import com.lannevan.core.local.file.LocalDataSource;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Internal persistence format used by the configuration.
 */
class ConfigurationXml
{

    /** Obfuscated string literals, decoded once at class initialization. */
    private static final String[] STRINGS = { decode( "" ), decode( "" ), decode( "" ), decode( "" ) };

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
                    mask = 2;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 10;
                    break;
                case 3:
                    mask = 72;
                    break;
                default:
                    mask = 30;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ mask );
        }
        return new String( chars ).intern();
    }

    /**
     * Parses the passed xml and returns the {@link Configuration}.
     * 
     * @param xml
     *            the xml representation of a configuration
     * @return the configuration, never {@code null}
     * @throws javax.xml.bind.JAXBException
     *             thrown if an error occurs during parsing
     */
    static synchronized Configuration parse( String xml,
                                             SecurityPreferences securityPreferences ) throws JAXBException
    {
        JAXBContext context = JAXBContext.newInstance( Configuration.class );
        Unmarshaller unmarshaller = context.createUnmarshaller();
        // external entities and DTDs are not resolved while reading
        XMLInputFactory inputFactory = XMLInputFactory.newFactory();
        inputFactory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
        inputFactory.setProperty( XMLInputFactory.SUPPORT_DTD, false );
        Configuration result;
        try
        {
            result = (Configuration) unmarshaller.unmarshal( inputFactory.createXMLStreamReader( new StringReader( xml ) ) );
        }
        catch( XMLStreamException ex )
        {
            throw new JAXBException( ex );
        }
        ConfigurationPasswords.decryptPasswords( result );
        applyLocalDataSourceSettings( result );
        return result;
    }

    private static void applyLocalDataSourceSettings( Configuration result )
    {
        LocalDataSource localDataSource = (LocalDataSource) result.getDataSourceByUUID( STRINGS[0] );
        if( localDataSource != null )
        {
            LocalDataSource.getInstance().setMaximalConnectionCount( localDataSource.getMaximalConnectionCount() );
        }
    }

    /**
     * Uses the passed configuration to generate an xml representation.
     * 
     * @return the xml representation, never {@code null}
     * @throws JAXBException
     *             thrown if an error occurs during serialization
     */
    static synchronized String serialize( Configuration configuration, SecurityPreferences securityPreferences ) throws JAXBException
    {
        return serializeWithOptions( configuration, securityPreferences, false );
    }

    /**
     * Uses the passed configuration to generate an xml representation.
     * 
     * @param configuration
     *            the configuration to serialize
     * @param securityPreferences
     *            the security preferences to be applied
     * @param clearPasswords
     *            {@code true} if the passwords should be left out,
     *            otherwise {@code false}
     * @return the xml representation, never {@code null}
     * @throws JAXBException
     *             thrown if an error occurs during serialization
     */
    static synchronized String serializeWithOptions( Configuration configuration,
                                                     SecurityPreferences securityPreferences,
                                                     boolean clearPasswords ) throws JAXBException
    {

        StringWriter sw = new StringWriter();
        JAXBContext context = JAXBContext.newInstance( Configuration.class );
        Marshaller m = context.createMarshaller();
        m.setProperty( STRINGS[2], true );
        m.setProperty( STRINGS[3], STRINGS[1] );

        Configuration mutableConfig = configuration.deepCopy();

        if( clearPasswords )
        {
            ConfigurationPasswords.clearPasswords( mutableConfig );

        }
        else if( securityPreferences.isSecurePasswords() )
        {
            ConfigurationPasswords.encryptPasswords( mutableConfig );
        }

        m.marshal( mutableConfig, sw );

        return sw.toString();
    }

}
