package com.lannevan.core.kernel.tail.spawn;

import com.lannevan.core.api.WrappedException;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.listener.ErrorListener;
import com.lannevan.core.api.result.listener.Level;
import com.lannevan.core.api.result.listener.ResultEntryStore;
import com.lannevan.core.kernel.starvation.MonitorException;

import org.apache.log4j.Logger;

class FailureListener implements ErrorListener
{

    /*
     *
     * Listener that reports failures to the result listener and updates the
     * task state.
     *
     */

    private final TailTaskState state;
    private final ResultEntryStore<ResultEntry> listener;
    private final String taskId;

    private static final Logger LOGGER = Logger.getLogger( com.lannevan.core.kernel.tail.support.TailLsSyncTask.class);
    private static final String[] messages = { decode( "" ),
                                               decode( "" ) };

    FailureListener( TailTaskState state,
                     ResultEntryStore<ResultEntry> listener,
                     String taskId )
    {
        this.state = state;
        this.listener = listener;
        this.taskId = taskId;
    }

    @Override
    public void onInterrupted()
    {
        LOGGER.warn( String.format( messages[ 1 ], taskId ) );
        state.reset();
    }

    @Override
    public void onCompleted()
    {
        // intentionally blank
    }

    @Override
    public void onMessage( Level level, String message )
    {
        listener.onMessage( level, message );
    }

    public void handleError( final Exception exception )
    {
        if( !( exception instanceof MonitorException ) )
        {
            LOGGER.warn( String.format( messages[ 0 ], taskId ) );
            state.markFailed();
        }

        listener.onError( new WrappedException( exception ) );
    }

    // Reverses the XOR encoding of the message literals
    private static String decode( String encoded )
    {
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
