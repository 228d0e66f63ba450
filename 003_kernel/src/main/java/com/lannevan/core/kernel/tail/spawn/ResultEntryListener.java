package com.lannevan.core.kernel.tail.spawn;

import com.lannevan.core.api.WrappedException;
import com.lannevan.core.api.ReportableException;
import com.lannevan.core.api.config.Config;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.tail.TailTask;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.builder.ResultBuilder;
import com.lannevan.core.api.result.listener.Level;
import com.lannevan.core.api.result.listener.ResultEntryStore;
import com.lannevan.core.kernel.starvation.MonitorException;

import org.apache.log4j.Logger;

class ResultEntryListener implements ResultEntryStore<ResultEntry>
{

    /*
     *
     * A listener for the result entries of a task. Collects each entry and,
     * when the state check passes, decides which task to spawn next.
     *
     */

    private final TailSpawnOrchestrator spawner;
    private final TailTask task;
    private final TailTaskState state;
    private final ResultEntryStore<ResultEntry> listener;
    private final String path;
    private final String taskId;
    private final ResultBuilder builder = new ResultBuilder();

    private static final Logger LOGGER = Logger.getLogger(ResultEntryListener.class);
    private static final String[] messages = { decode( "" ),
                                               decode( "" ),
                                               decode( "" ) };

    public ResultEntryListener( TailSpawnOrchestrator spawner,
                                TailTask task,
                                TailTaskState state,
                                ResultEntryStore<ResultEntry> listener )
    {
        this.spawner = spawner;
        this.task = task;
        this.state = state;
        this.listener = listener;

        path = spawner.source.getPath();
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

    @Override
    public void onError( final Exception exception )
    {
        if( !( exception instanceof MonitorException ) )
        {
            LOGGER.warn( String.format( messages[ 0 ], taskId ) );
            state.markFailed();
        }

        listener.onError( exception instanceof ReportableException ?
            exception : new WrappedException( exception ) );
    }

    @Override
    public void onResult( ResultEntry entry )
    {
        entry.appendTo( builder );

        if( verifyState() )
        {
            SpawnTask spawn = newSpawnTask();
            
            if( spawn.check() )
            {
                spawner.spawn( task, state );
            }
            else
            {
                spawner.spawnAutofind( task, state );
            }
        }
    }

    private boolean verifyState()
    {
        return StateChecker.checkState( state, taskId, messages[ 2 ] );
    }

    private SpawnTask newSpawnTask()
    {
        return new SpawnTask( path, 
                              taskId, 
                              builder.build(), 
                              spawner.source.getStrategy(), 
                              listener );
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
                    key = 58;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 84;
                    break;
            }

            chars[ i ] = (char) ( chars[ i ] ^ key );
        }

        return new String( chars ).intern();
    }
}
