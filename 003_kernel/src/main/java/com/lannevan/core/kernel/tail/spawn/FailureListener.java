/*
 * Relays failures and log lines for one tail task to a downstream result listener and updates the
 * shared TailTaskState. error marks the state failed and logs a warning unless the exception is a
 * MonitorException, then always forwards it wrapped in a CauseException. flush logs and resets the
 * state, and close does nothing.
 */
package com.lannevan.core.kernel.tail.spawn;

import com.lannevan.core.api.CauseException;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.LifecycleSink;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.kernel.starvation.MonitorException;

import org.apache.log4j.Logger;

class FailureListener implements LifecycleSink
{

    /*
     *
     * Listener that reports failures to the result listener and updates the
     * task state.
     *
     */

    private final TailTaskState state;
    /**
     * Downstream listener that receives relayed log lines and every wrapped error.
     */
    private final ValueLogger<ResultEntry> listener;
    /**
     * Task identity, used only to format warnings.
     */
    private final String taskId;

    /**
     * The logger category is TailLsSyncTask's, so these warnings appear under that class's name in
     * log output.
     */
    private static final Logger LOGGER = Logger.getLogger( com.lannevan.core.kernel.tail.support.TailLsSyncTask.class);
    /**
     * Index 0 is the failure warning used by error; index 1 is the reset warning used by flush.
     */
    private static final String[] messages = { decode( "" ),
                                               decode( "" ) };

    FailureListener( TailTaskState state,
                     ValueLogger<ResultEntry> listener,
                     String taskId )
    {
        this.state = state;
        this.listener = listener;
        this.taskId = taskId;
    }

    @Override
    public void flush()
    {
        LOGGER.warn( String.format( messages[ 1 ], taskId ) );
        state.reset();
    }

    @Override
    public void close()
    {
        // intentionally blank
    }

    @Override
    public void log( Severity level, String message )
    {
        listener.log( level, message );
    }

    public void error( final Exception exception )
    {
        // MonitorException is forwarded without marking the state failed.
        if( !( exception instanceof MonitorException ) )
        {
            LOGGER.warn( String.format( messages[ 0 ], taskId ) );
            state.markFailed();
        }

        listener.error( new CauseException( exception ) );
    }

    // Reverses the XOR encoding of the message literals
    private static String decode( String encoded )
    {
        // Same position-keyed XOR as the other listeners, but with its own key set, so strings are
        // not interchangeable between classes.
        char[] chars = encoded.toCharArray();

        for( int i = 0; i < chars.length; i++ )
        {
            int key;

            switch( i % 5 )
            {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 31;
                    break;
            }

            chars[ i ] = (char) ( chars[ i ] ^ key );
        }

        return new String( chars ).intern();
    }
}
