package com.lannevan.core.kernel.pipeline.read.chunk;

import com.lannevan.core.api.config.Config;
import com.lannevan.core.api.exec.TaskManager;
import com.lannevan.core.api.read.chunk.ReadChunk;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.store.ResultEntryStore;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.reader.ChunkSink;

/**
 * Processes raw data and passes it on.
 */
public class ChunkForwarder implements ChunkSink {

    /**
     * The task delivers the data to this consumer.
     */
    private final ResultEntryStore<ResultEntry> consumer;
    private final TaskManager sink;
    protected EntryBuilder entryReader;
    
    public static int instanceCount = 0;

    /**
     * Data handler.
     *
     * @param sink_  Execution manager.
     * @param reader Result entries are sent here.
     */
    public ChunkForwarder(TaskManager sink_, ResultEntryStore<ResultEntry> reader) {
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
                          ResultEntryStore<ResultEntry> reader) {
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
    public Config status() {
        return consumer.status();
    }
}
