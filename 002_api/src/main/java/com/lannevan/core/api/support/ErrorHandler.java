package com.lannevan.core.api.support;

import com.lannevan.core.api.StandardException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Basic error handler.
 */
public class ErrorHandler
{
    /**
     * Logger
     */
    private static final Logger logger;

    static
    {
        logger = Logger.getLogger( ErrorHandler.class );
    }

    private static final String label;

    private static final String[] settings;

    /**
     * Handles an exception. It is logged and, depending on configuration, rethrown wrapped.
     * @param error  error
     */
    public static void handle(
        final Exception error
    )
    {
        logger.error( error.getMessage(), error );
        if (isRethrowEnabled())
        {
            throw new StandardException( error );
        }
    }

    /**
     * Is the configured system property set to the value that requests rethrowing?
     */
    private static boolean isRethrowEnabled()
    {
        return StringUtils.equalsIgnoreCase( settings[1], System.getProperty( settings[0] ) );
    }

    static
    {
        label = decode( "" );
        settings = new String[] { decode( "" ), decode( "" ) };
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode
    (
        final String anEncoded
    )
    {
        final char[] chars = anEncoded.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            final int key;
            switch( i % 5 )
            {
                case 0: key = 44;break;
                case 1: key = 96;break;
                case 2: key = 50;break;
                case 3: key = 27;break;
                default: key = 58;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }
}
