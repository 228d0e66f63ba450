package com.lannevan.core.api.support;

/** Effectively checks the environment and finds out whether a referenced environment variable is set or not.
 *
 */
public class EnvChecker
{
    private static final String envVarName;

    static
    {
        envVarName = decode( "" );
    }

    private EnvChecker
    (
    )
    {
    }

    /** @return true, if the referenced variable is set.
     */
    public static boolean isEnvVarSet
    (
    )
    {
        final String lEnvVar = System.getenv().get( envVarName );
        return lEnvVar != null;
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
                case 0: key = 60;break;
                case 1: key = 67;break;
                case 2: key = 120;break;
                case 3: key = 114;break;
                default: key = 89;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }
}
