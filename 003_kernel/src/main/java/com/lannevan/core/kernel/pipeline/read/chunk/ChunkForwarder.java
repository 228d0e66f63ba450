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
    private final TaskManager taskManager;
    protected EntryBuilder entryReader;
    
    public static int instanceCount = 0;

    /**
     * Data handler.
     *
     * @param taskManager Execution manager.
     * @param consumer    Result entries are sent here.
     */
    public ChunkForwarder(TaskManager taskManager, ValueLogger<ResultEntry> consumer) {
        this.consumer = consumer;
        this.taskManager = taskManager;
    }

    /**
     * Data handler.
     *
     * @param entryBuilder Builds entries from chunks.
     * @param taskManager  Execution manager.
     * @param consumer     Result entries are sent here.
     */
    public ChunkForwarder(EntryBuilder entryBuilder,
                          TaskManager taskManager,
                          ValueLogger<ResultEntry> consumer) {
        this(taskManager, consumer);
        entryReader = entryBuilder;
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
        taskManager.submit( processTask );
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
