/*
 * Gives the spawn listeners one static gate. It first asserts that the state has not already been
 * spawned. An inconsistent state is logged and reset, and the check fails. Otherwise it asserts
 * the state is not active and passes. Assertion failures throw IllegalArgumentException instead of
 * returning false.
 */
package com.lannevan.core.kernel.tail.spawn;

import com.lannevan.core.api.tail.TailTaskState;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

class StateChecker
{

    /*
     *
     * Performs a safety check on the state. If the state is inconsistent, a
     * warning is logged, the state is reset and the check fails.
     *
     */

    private static final Logger LOGGER = Logger.getLogger(StateChecker.class);
    /**
     * A single template that takes the task id and the caller's subject.
     */
    private static final String[] messages = { decode( "" ) };

    static boolean checkState( TailTaskState state, String taskId, String subject )
    {
        // Spring Assert throws here if a caller checks a state that was already spawned.
        Assert.isTrue( !state.isSpawned() );

        if( state.isInconsistent() )
        {
            LOGGER.warn( String.format( messages[ 0 ], taskId,
                                        subject ) );
            // Reset before returning false, so callers that get false have no cleanup left to do.
            state.reset();
            return false;
        }
        else
        {
            // Reached only for a consistent state, which must also be idle to pass.
            Assert.isTrue( !state.isActive() );
        }

        return true;
    }

    // Reverses the XOR encoding of the message literals
    private static String decode( String encoded )
    {
        // XORs characters with five keys cycled by index modulo 5, then interns the result.
        char[] chars = encoded.toCharArray();

        for( int i = 0; i < chars.length; i++ )
        {
            int key;

            switch( i % 5 )
            {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 46;
                    break;
            }

            chars[ i ] = (char) ( chars[ i ] ^ key );
        }

        return new String( chars ).intern();
    }
}
