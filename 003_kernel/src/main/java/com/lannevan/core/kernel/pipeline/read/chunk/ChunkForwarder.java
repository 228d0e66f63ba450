package com.lannevan.core.kernel.pipeline.read.chunk;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.api.parsing.chunk.ReadChunk;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.reader.ChunkSink;

/**
 * Processes raw data and passes it on.
 */
public class ChunkForwarder implements ChunkSink {

    /**
     * The task delivers the data to this consumer.
     */
    private final ValueLogger<ResultEntry> consumer;
    private final TaskManager sink;
    protected EntryBuilder entryReader;
    
    public static int instanceCount = 0;

    /**
     * Data handler.
     *
     * @param sink_  Execution manager.
     * @param reader Result entries are sent here.
     */
    public ChunkForwarder(TaskManager sink_, ValueLogger<ResultEntry> reader) {
        consumer = reader;
        sink = sink_;
    }

    /**
     * Data handler.
     *
     * @param streamMode Builds entries from chunks.
     * @param task       Execution manager.
     * @param reader     Result entries are sent here.
     */
    public ChunkForwarder(EntryBuilder streamMode,
                          TaskManager task,
                          ValueLogger<ResultEntry> reader) {
        this(task, reader);
        entryReader = streamMode;
    }

    /**
     * Write chunk.
     *
     * @param chunk Next chunk.
     */
    @Override
    public void write(ReadChunk chunk) {
        
        EntryProcessTask processTask = new EntryProcessTask( entryReader,
                                                             chunk,
                                                             consumer);
        sink.submit( processTask );
    }

    /**
     * Gets the status of the current job.
     *
     * @return Status of the job.
     */
    @Override
    public FlaggedDescriptor status() {
        return consumer.getContext();
    }
}
