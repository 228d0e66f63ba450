package com.lannevan.core.kernel.pipeline.read.chunk;

import com.lannevan.core.api.exec.ChunkControl;
import com.lannevan.core.api.exec.TailLsListener;
import com.lannevan.core.api.result.store.ErrorListener;
import com.lannevan.core.api.tail.TailTask;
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
        implements ChunkControl, TailLsListener {
    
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
            ErrorListener listener,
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
    public void processChunk() {
        execute( (Semaphore) null);
    }

    /**
     * Run read operation under throttle.
     *
     * @param semaphore Throttle to read under, or null.
     */
    @Override
    public void execute(final Semaphore semaphore) {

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
    public void execute() {
    
        if ( !isReady() )
            chunkReader.close();
    }
    
    /**
     * @param semaphore 
     * 
     */
    @Override
    public void onRelease(Semaphore semaphore) {

        execute();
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
    public long getPriority() {
        return PRIORITY;
    }

    @Override
    public boolean isReady() {
        return (chunkReader.isStarted() && chunkReader.isOpen() && context.isActive());
    }

    public TailTask getTask() {
        return chunkReader.getDataSource();
    }

    public boolean isCached() {
        return context.isCached();
    }
}
