package com.lannevan.core.api.support;

import com.lannevan.core.api.Describable;

/**
 * <p>
 * Helps to extract meaningful messages from a {@link Throwable Throwables}'s
 * exception hierarchy.
 * </p>
 */
public class ExceptionMessages
{
    private static final String[] messageParts;

    static
    {
        messageParts = new String[] { decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
            decode( "" ), decode( "" ) };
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
                case 0: key = 124;break;
                case 1: key = 36;break;
                case 2: key = 66;break;
                case 3: key = 76;break;
                default: key = 6;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    /**
     * Collects all, even inner, {@link Throwable Throwables}'s
     * lower-cased messages, one per line. This method does not remove message duplication.
     *
     * @param aThrowable
     *            an exception instance
     * @return an aggregated string representing all relevant messages.
     */
    public static String collectLowerMessages
    (
        final Throwable aThrowable
    )
    {
        final StringBuilder answer = new StringBuilder();
        for ( Throwable throwable = aThrowable; throwable != null; throwable = throwable.getCause() )
        {
            final String thisMessage = throwable.getMessage();
            if (thisMessage != null)
            {
                answer.append(thisMessage.toLowerCase());
                answer.append( "\n" );
            }
        }
        return answer.toString();
    }

    /**
     * Gets throwable's detail message.
     */
    public static String getDetailMessage
    (
        final Throwable aThrowable
    )
    {
        if ( aThrowable instanceof Describable)
        {
            return ((Describable) aThrowable).getDescription();
        } else return aThrowable.getMessage();
    }

    /**
     * Detail messages of all nested Throwables, repeated messages skipped.
     *
     * @param aThrowable
     *            an exception instance
     * @return an aggregated string representing all relevant messages.
     */
    public static String getDetailMessages
    (
        final Throwable aThrowable
    )
    {
        return collectMessages( aThrowable, false );
    }

    /**
     * Plain messages of all nested Throwables, repeated messages skipped.
     *
     * @param aThrowable
     *            an exception instance
     * @return an aggregated string representing all relevant messages.
     */
    public static String getRawMessages
    (
        final Throwable aThrowable
    )
    {
        return collectMessages( aThrowable, true );
    }

    private static String collectMessages
    (
        final Throwable aThrowable
    ,   final boolean aWithoutDuplicationRemoval
    )
    {
        final StringBuilder answer = new StringBuilder();
        final String removedPattern = messageParts[2];
        String separator = "";
        for ( Throwable throwable = aThrowable; throwable != null; throwable = throwable.getCause() )
        {
            String thisMessage = aWithoutDuplicationRemoval ? throwable.getMessage() : getDetailMessage( throwable );
            if (thisMessage != null) {
                thisMessage = thisMessage.replaceAll( removedPattern, "" ).trim();
                final String toMatch = answer.toString();
                if (!toMatch.contains(thisMessage)) {
                    answer.append( separator );
                    answer.append(thisMessage);
                }
            }
            separator = messageParts[5];
        }
        return answer.toString().replace( messageParts[3], "" ).replace( messageParts[6], messageParts[0] )
        .replace( messageParts[4], messageParts[1] );
    }
}
