/*
 * Turns the outcome of an autofind run for one tail task into either a spawn or a failure report.
 * accept collects the exceptions recorded for all paths. With none, it checks the shared
 * TailTaskState through StateChecker, marks it spawned, copies the detected encoding and split
 * strategy onto the task's path, and hands task and state to TailSpawnOrchestrator. With one, it
 * goes through error. error marks the state failed unless given a MonitorException, and in every
 * case forwards a CauseException wrapper to the downstream result listener.
 */
package com.lannevan.core.kernel.tail.spawn;

import com.lannevan.core.api.CauseException;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.kernel.starvation.MonitorException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

class AutofindSpawnListener implements ValueLogger<FileSystemPath>
{

    /*
     *
     * A result listener for the autofind task. It reports failures and, if
     * autofind finished without exceptions and the state check passes, applies
     * the found encoding and strategy to the task and spawns it.
     *
     */

    private final TailSpawnOrchestrator spawner;
    /**
     * Task whose file system path receives the detected encoding and strategy before it is
     * spawned.
     */
    private final EntryHeader task;
    /**
     * Shared state that this listener marks spawned, marks failed or resets; the same object is
     * passed on to the orchestrator.
     */
    private final TailTaskState state;
    /**
     * Downstream listener that receives relayed log lines, spawn warnings and wrapped errors.
     */
    private final ValueLogger<ResultEntry> listener;
    private final String taskId;

    private static final Logger LOGGER = Logger.getLogger(AutofindSpawnListener.class);
    /**
     * Message templates built once at class load: index 0 is used by flush, 1 by the spawn report
     * (task id, encoding, delimiter, date format), 2 by error, and 3 as the subject of the state
     * check.
     */
    private static final String[] messages = { decode( "" ),
                                               decode( "" ),
                                               decode( "" ),
                                               decode( "" ) };

    AutofindSpawnListener( TailSpawnOrchestrator s,
                           EntryHeader task,
                           TailTaskState state,
                           ValueLogger<ResultEntry> listener )
    {
        spawner = s;
        this.task = task;
        this.state = state;
        this.listener = listener;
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
        // Resets the shared state instead of leaving it at whatever point the task reached.
        LOGGER.warn( String.format( messages[ 0 ], taskId ) );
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
        // A MonitorException leaves the state untouched and logs nothing locally, but is still
        // forwarded below.
        if( !( exception instanceof MonitorException ) )
        {
            LOGGER.warn( String.format( messages[ 2 ], taskId ) );
            state.markFailed();
        }

        listener.error( new CauseException( exception ) );
    }

    @Override
    public void accept( FileSystemPath entry )
    {
        // Copied into a list so the count and the first element can be read.
        List< ? extends Exception > exceptions =
            new ArrayList<Exception>( entry.getAutofindResult().getPathsAllExceptions().values() );

        if( exceptions.isEmpty() )
        {
            startSpawn( entry );
        }
        else
        {
            // Spring's Assert throws IllegalArgumentException if there are two or more exceptions,
            // so only a single failure is ever forwarded.
            Assert.isTrue( exceptions.size() == 1 );
            error( exceptions.get( 0 ) );
        }
    }

    private void startSpawn( FileSystemPath entry )
    {
        // When the check fails, StateChecker has already reset the state, and nothing is spawned
        // or reported.
        if( shouldSpawn() )
        {
            String encoding = entry.getEncoding();
            SplitStrategy strategy = entry.getStrategy();
            
            // Set before spawn so the spawned task carries the values that autofind detected.
            task.getFileSystemPath().setEncoding( encoding );
            task.getFileSystemPath().setStrategy( strategy );
            spawner.spawn( task, state );

            warn( String.format( messages[ 1 ], taskId, encoding,
                                 strategy.getEntryDelimiter(),
                                 strategy.getDateFormat() ) );
        }
    }

    private boolean shouldSpawn()
    {
        // Marking spawned here means a second accept for the same state trips the not-spawned
        // assertion in checkState.
        if( StateChecker.checkState( state, taskId, messages[ 3 ] ) )
        {
            state.markSpawned();
            return true;
        }

        return false;
    }

    private void warn( String message )
    {
        // The same text goes to log4j and to the downstream listener at WARN.
        LOGGER.warn( message );
        listener.log( Severity.WARN, message );
    }

    // Reverses the XOR encoding of the message literals
    private static String decode( String encoded )
    {
        // XORs each character with a key chosen by its index modulo 5, so the keys repeat every
        // five characters: index 7 takes case 2, for example. Applying XOR twice with the same key
        // restores the input, and intern returns the pooled instance.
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
