package com.lannevan.core.kernel.tail.spawn;

import com.lannevan.core.api.WrappedException;
import com.lannevan.core.api.config.Config;
import com.lannevan.core.api.tail.AutofindReport;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.tail.TailTask;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.listener.Level;
import com.lannevan.core.api.result.listener.ResultEntryStore;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.kernel.starvation.MonitorException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

class AutofindSpawnListener implements ResultEntryStore<AutofindReport>
{

    /*
     *
     * A result listener for the autofind task. It reports failures and, if
     * autofind finished without exceptions and the state check passes, applies
     * the found encoding and strategy to the task and spawns it.
     *
     */

    private final TailSpawnOrchestrator spawner;
    private final TailTask task;
    private final TailTaskState state;
    private final ResultEntryStore<ResultEntry> listener;
    private final String taskId;

    private static final Logger LOGGER = Logger.getLogger(AutofindSpawnListener.class);
    private static final String[] messages = { decode( "" ),
                                               decode( "" ),
                                               decode( "" ),
                                               decode( "" ) };

    AutofindSpawnListener( TailSpawnOrchestrator s,
                           TailTask task,
                           TailTaskState state,
                           ResultEntryStore<ResultEntry> listener )
    {
        spawner = s;
        this.task = task;
        this.state = state;
        this.listener = listener;
        taskId = task.getId();
    }

    @Override
    public Config getConfig()
    {
        return state.config;
    }

    @Override
    public void onInterrupted()
    {
        LOGGER.warn( String.format( messages[ 0 ], taskId ) );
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

    @Override
    public void onError( final Exception exception )
    {
        if( !( exception instanceof MonitorException ) )
        {
            LOGGER.warn( String.format( messages[ 2 ], taskId ) );
            state.markFailed();
        }

        listener.onError( new WrappedException( exception ) );
    }

    @Override
    public void onResult( AutofindReport entry )
    {
        List< ? extends Exception > exceptions =
            new ArrayList<Exception>( entry.getAutofindResult().getPathsAllExceptions().values() );

        if( exceptions.isEmpty() )
        {
            startSpawn( entry );
        }
        else
        {
            Assert.isTrue( exceptions.size() == 1 );
            onError( exceptions.get( 0 ) );
        }
    }

    private void startSpawn( AutofindReport entry )
    {
        if( shouldSpawn() )
        {
            String encoding = entry.getEncoding();
            SplitStrategy strategy = entry.getStrategy();
            
            task.getSettings().setEncoding( encoding );
            task.getSettings().setStrategy( strategy );
            spawner.spawn( task, state );

            warn( String.format( messages[ 1 ], taskId, encoding,
                                 strategy.getEntryDelimiter(),
                                 strategy.getDateFormat() ) );
        }
    }

    private boolean shouldSpawn()
    {
        if( StateChecker.checkState( state, taskId, messages[ 3 ] ) )
        {
            state.markSpawned();
            return true;
        }

        return false;
    }

    private void warn( String message )
    {
        LOGGER.warn( message );
        listener.onMessage( Level.WARN, message );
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
                    key = 47;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 6;
                    break;
            }

            chars[ i ] = (char) ( chars[ i ] ^ key );
        }

        return new String( chars ).intern();
    }
}
