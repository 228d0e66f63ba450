/*
 * Consumes result entries for a tail task, adds each to an EntryCollector, and then decides how to
 * spawn the task. After each entry it checks the shared TailTaskState through StateChecker. If the
 * check passes, it builds a SpawnTask from the source path, the collected splits, the source
 * strategy and the listener. spawn is called when SpawnTask.check passes; otherwise the task goes
 * to spawnAutofind. error marks the state failed unless given a MonitorException, and forwards
 * ApiException unchanged while wrapping anything else in a CauseException.
 */
package com.lannevan.core.kernel.tail.spawn;

import com.lannevan.core.api.CauseException;
import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.visitor.EntryCollector;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.kernel.starvation.MonitorException;

import org.apache.log4j.Logger;

class ResultEntryListener implements ValueLogger<ResultEntry>
{

    /*
     *
     * A listener for the result entries of a task. Collects each entry and,
     * when the state check passes, decides which task to spawn next.
     *
     */

    private final TailSpawnOrchestrator spawner;
    private final EntryHeader task;
    private final TailTaskState state;
    private final ValueLogger<ResultEntry> listener;
    /**
     * Read once from the orchestrator's source at construction.
     */
    private final String path;
    private final String taskId;
    /**
     * Never cleared, so each SpawnTask sees the splits of every entry accepted so far.
     */
    private final EntryCollector builder = new EntryCollector();

    private static final Logger LOGGER = Logger.getLogger(ResultEntryListener.class);
    /**
     * Index 0 is the failure warning, 1 the reset warning in flush, and 2 the subject passed to
     * the state check.
     */
    private static final String[] messages = { decode( "" ),
                                               decode( "" ),
                                               decode( "" ) };

    public ResultEntryListener( TailSpawnOrchestrator spawner,
                                EntryHeader task,
                                TailTaskState state,
                                ValueLogger<ResultEntry> listener )
    {
        this.spawner = spawner;
        this.task = task;
        this.state = state;
        this.listener = listener;

        path = spawner.source.getPath();
        taskId = task.getIdentity();
    }

    @Override
    public FlaggedDescriptor getContext()
    {
        return state.config;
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

    @Override
    public void error( final Exception exception )
    {
        if( !( exception instanceof MonitorException ) )
        {
            LOGGER.warn( String.format( messages[ 0 ], taskId ) );
            state.markFailed();
        }

        // An ApiException passes through as is so its type survives; other exceptions gain a
        // CauseException wrapper.
        listener.error( exception instanceof ApiException ?
            exception : new CauseException( exception ) );
    }

    @Override
    public void accept( ResultEntry entry )
    {
        // Collected before the state check, so the entry is counted even when no spawn follows.
        entry.accept( builder );

        // A failed check means StateChecker already reset the state; the entry stays in the
        // collector.
        if( verifyState() )
        {
            SpawnTask spawn = newSpawnTask();
            
            if( spawn.check() )
            {
                spawner.spawn( task, state );
            }
            else
            {
                // The failed check falls back to an autofind run whose result reaches an autofind
                // listener.
                spawner.spawnAutofind( task, state );
            }
        }
    }

    private boolean verifyState()
    {
        // Unlike the autofind listener, this path does not mark the state spawned after a passing
        // check.
        return StateChecker.checkState( state, taskId, messages[ 2 ] );
    }

    private SpawnTask newSpawnTask()
    {
        return new SpawnTask( path, 
                              taskId, 
                              builder.getSplits(), 
                              spawner.source.getStrategy(), 
                              listener );
    }

    // Reverses the XOR encoding of the message literals
    private static String decode( String encoded )
    {
        // Position-keyed XOR with this class's own five keys, as in the sibling listeners.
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
