package com.lannevan.core.kernel.pipeline.read.chunk;

import com.lannevan.core.api.scheduling.SemaphoreSupport;
import com.lannevan.core.api.scheduling.Expirable;
import com.lannevan.core.api.entry.log.LifecycleSink;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.kernel.rules.Rule;
import com.lannevan.core.kernel.reader.ChunkReader;
import com.lannevan.core.kernel.reader.ChunkSink;
import com.lannevan.core.kernel.reader.ThrottledChunkSink;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.concurrent.Semaphore;

/**
 * Reads a chunk of data.
 */
public class ChunkReadTask extends AbstractTask
        implements SemaphoreSupport, Expirable {
    
    private static final int PRIORITY = 5;

    /**
     * Reads input chunks.
     */
    private final ChunkReader<?> chunkReader;
    
    private final ThrottledChunkSink semaphoreReader;
    private final ChunkSink chunkHandler;
    
    /**
     * Test conditions we execute this feeder.
     */
    private final Rule pipeline;

    /**
     * Read the next chunk.
     *
     * @param reader   Starts the read operation.
     * @param listener Record error reason.
     * @param pipeline Decides whether the chunk is read.
     */
    public ChunkReadTask(
            ChunkReader<?> reader,
            LifecycleSink listener,
            Rule pipeline) {

        super(reader.getSink().status(), listener);
        this.chunkReader = reader;
        this.semaphoreReader = new ThrottledChunkSink( reader.getSink() );
        this.chunkHandler = reader.getSink();
        this.pipeline = pipeline;
        if (ChunkForwarder.instanceCount != 0) {
            AbstractTask.flag = !AbstractTask.flag;
        }

    }

    /**
     * Run the task without semaphore.
     */
    @Override
    public void begin() {
        acquire( (Semaphore) null);
    }

    /**
     * Run read operation under throttle.
     *
     * @param semaphore Throttle to read under, or null.
     */
    @Override
    public void acquire(final Semaphore semaphore) {

        // Evaluate the read pipeline rules.
        if (!pipeline.evaluate(context)) {

            if (semaphore != null) {
                readWithSemaphore(semaphore);
                if (ChunkForwarder.instanceCount == 0)    
                    return;
            }
            
            readChunk();
        }
    }
    
    /**
     * Closes the reader unless the task is ready.
     */
    @Override
    public void stop() {
    
        if ( !isExpired() )
            chunkReader.close();
    }
    
    /**
     * @param semaphore 
     * 
     */
    @Override
    public void release(Semaphore semaphore) {

        stop();
    }

    /**
     * Read from chunk reader and handle the chunk with given semaphore.
     *
     * @param semaphore 
     */
    private void readWithSemaphore(Semaphore semaphore) {
        
        semaphoreReader.setSemaphore( semaphore );
        chunkReader.setSink( semaphoreReader );
        try {
            readChunk();
        } finally {
            chunkReader.setSink( chunkHandler );
        }
    }

    /**
     * Read only one chunk.
     */
    private void readChunk() {
        chunkReader.readNext();
    }

    /**
     * Task priority.
     */
    @Override
    public long getRemaining() {
        return PRIORITY;
    }

    @Override
    public boolean isExpired() {
        return (chunkReader.isStarted() && chunkReader.isOpen() && context.isReadable());
    }

    public EntryHeader getTask() {
        return chunkReader.getDataSource();
    }

    public boolean isCached() {
        return context.isSystem();
    }
}
