package com.lannevan.core.kernel.tail.spawn;

import com.lannevan.core.api.detectors.EntryDetector;
import com.lannevan.core.api.detectors.TaskDetector;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.tail.TailOffsetRange;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.autofind.SplitRunner;
import com.lannevan.core.kernel.pipeline.TailTaskFactory;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Starts the tail tasks of the files found under a tailed wildcard or folder.
 * <p>
 * A file found by the listing gets a {@link TailTaskState} for the range to
 * read. After the given delay a sample of the file is read; if the sample
 * fits the split strategy of the tailed entry the file is tailed right away,
 * otherwise autofind first looks for its encoding and split strategy. The
 * state tells the listing whether the task runs, has ended or failed, so that
 * it can be spawned again.
 */
public class TailSpawnOrchestrator
{

    /**
     * The number of bytes read from a newly found file to check the split
     * strategy against (the same amount autofind looks at).
     */
    private static final long SAMPLE_LENGTH = 65536L;

    private static final Logger LOGGER = Logger.getLogger( TailSpawnOrchestrator.class );

    /**
     * The tailed entry: a wildcard or a folder.
     */
    public final FileSystemPath2 source;

    private final DataService service;
    private final TailTaskFactory handler;
    private final TaskManager scheduler;
    private final SplitRunner autofind;
    private final ValueLogger< ResultEntry > callback;

    /**
     * @param source    the tailed entry
     * @param service   the data service of the entry's data source
     * @param handler   starts the tail of a file
     * @param scheduler runs the sample reads
     * @param autofind  finds the split strategy of a file
     * @param callback  receives the entries and errors of all the files
     */
    public TailSpawnOrchestrator( FileSystemPath2 source,
                                  DataService service,
                                  TailTaskFactory handler,
                                  TaskManager scheduler,
                                  SplitRunner autofind,
                                  ValueLogger< ResultEntry > callback )
    {
        this.source = source;
        this.service = service;
        this.handler = handler;
        this.scheduler = scheduler;
        this.autofind = autofind;
        this.callback = callback;
    }

    /**
     * Spawns the tail of a file found by the listing.
     *
     * @param tailTask    the file
     * @param range       the range of the file to read
     * @param delayMillis the time to wait before the file is read
     * @return the state of the spawned task
     */
    public TailTaskState spawn( EntryHeader tailTask, TailOffsetRange range, long delayMillis )
    {
        TailTaskState state = TailTaskState.of( range );
        SampleTask sample = new SampleTask( tailTask, state );
        sample.setDelay( delayMillis, TimeUnit.MILLISECONDS );
        scheduler.submit( sample );
        return state;
    }

    /**
     * Starts the tail of a file whose split strategy is known.
     *
     * @param task  the file
     * @param state the state of its task
     */
    void spawn( EntryHeader task, TailTaskState state )
    {
        if( !state.isSpawned() )
        {
            state.markSpawned();
        }

        if( state.isTerminated() )
        {
            LOGGER.debug( String.format( "%s: cancelled before its tail started", task.getIdentity() ) );
            return;
        }

        TaskDetector< EntryHeader, ResultEntry, FileSystemPath2 > reader = handler.create( service );
        handler.executeWithTail( reader, task, new StateSink( task, state ), state );
    }

    /**
     * Lets autofind find the encoding and split strategy of a file, then
     * starts its tail.
     *
     * @param task  the file
     * @param state the state of its task
     */
    @SuppressWarnings( "unchecked" )
    void spawnAutofind( EntryHeader task, TailTaskState state )
    {
        EntryDetector< EntryHeader, ResultEntry > reader = service.getModel( EntryDetector.class );
        autofind.start( reader,
                        source.shallowClone( task.getPath() ),
                        task,
                        new AutofindSpawnListener( this, task, state, callback ) );
    }

    /**
     * Reads the sample of a newly found file and hands it to a
     * {@link ResultEntryListener}, which decides how the file is tailed.
     * Runs as long as its state is not terminated; its errors mark the state
     * failed.
     */
    private class SampleTask extends AbstractTask
    {
        private final EntryHeader task;
        private final TailTaskState state;

        SampleTask( EntryHeader task, TailTaskState state )
        {
            super( state.config, new FailureListener( state, callback, task.getIdentity() ) );
            this.task = task;
            this.state = state;
        }

        @Override
        @SuppressWarnings( "unchecked" )
        public void begin()
        {
            EntryDetector< EntryHeader, ResultEntry > reader = service.getModel( EntryDetector.class );
            reader.loadAsync( task,
                              SAMPLE_LENGTH,
                              new ResultEntryListener( TailSpawnOrchestrator.this, task, state, callback ) );
        }
    }

    /**
     * The sink of the tail of one file: entries and messages go to the
     * callback, errors also mark the state failed so that the listing spawns
     * the file again.
     */
    private class StateSink implements ValueLogger< ResultEntry >
    {
        private final FailureListener failures;

        StateSink( EntryHeader task, TailTaskState state )
        {
            failures = new FailureListener( state, callback, task.getIdentity() );
        }

        @Override
        public FlaggedDescriptor getContext()
        {
            return callback.getContext();
        }

        @Override
        public void accept( ResultEntry entry )
        {
            callback.accept( entry );
        }

        @Override
        public void error( Exception exception )
        {
            failures.error( exception );
        }

        @Override
        public void log( Severity level, String message )
        {
            callback.log( level, message );
        }

        @Override
        public void flush()
        {
            callback.flush();
        }

        @Override
        public void close()
        {
            callback.close();
        }
    }
}
