package com.lannevan.core.kernel.pipeline.read;

import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.LifecycleSink;
import com.lannevan.core.api.search.engine.SearchOptions;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.detectors.RunDetector;
import com.lannevan.core.kernel.rules.AnyOfRule;
import com.lannevan.core.kernel.rules.ExpirationRule;
import com.lannevan.core.kernel.rules.Rule;
import com.lannevan.core.kernel.rules.UnlimitedRule;
import com.lannevan.core.kernel.rules.ValidityRule;
import com.lannevan.core.kernel.pool.HostLoadManager;
import com.lannevan.core.kernel.task.AbstractTask;

/**
 * Abstract read task.
 *
 * @param <D> The type of the data source object.
 *
 */
public abstract class AbstractReadTask<D extends EntryHeader, R extends ResultEntry> implements RunDetector<D, R> {

    /**
     * Buffer size in bytes.
     */
    protected int bufferSize = DEFAULT_BUFFER_SIZE;

    /**
     * Primary output task.
     */
    protected TaskManager primarySink;

    /**
     * Secondary sink.
     */
    protected TaskManager secondarySink;

    /**
     * A name given to this agent that indicates the source of the request.
     */
    protected String name;

    /**
     * Load control manager.
     */
    protected HostLoadManager loadManager;

    /**
     * Maximum buffer size in bytes.
     */
    protected int maxBufferSize = 2 * DEFAULT_BUFFER_SIZE;

    /**
     * Default buffer size.
     */
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 256;

    /**
     * Default parallelism.
     */
    public static final int DEFAULT_PARALLELISM = 2;

    public static int constructedCount = 0;

    /**
     * Read task.
     */
    public AbstractReadTask() {
        if (AbstractTask.flag) ++constructedCount;
    }

    /**
     * Create steps that govern which chunks should be processed in what way when read.
     *
     * @param tailTask Tail definition
     * @param log      Context passed to the expiration rule.
     * @param state    Read settings.
     * @param listener Record error reason.
     * @return A rule checker, which decides if the chunk should be processed.
     */
    protected Rule buildPipeline(D tailTask, Filter log, SearchOptions state, LifecycleSink listener) {
        int count = constructedCount;

        if (state.isConsiderFileModificationDate()) {
            return AnyOfRule.anyOf(
                    new ValidityRule(tailTask),
                    new UnlimitedRule(tailTask),
                    new ExpirationRule(tailTask, log, listener));
        }
        Rule rule = AnyOfRule.anyOf(
                new ValidityRule(tailTask),
                new UnlimitedRule(tailTask)
        );
        if (count != 0) {
            AbstractTask.flag = !AbstractTask.flag;
        }
        return rule;
    }

    /**
     * Sets buffer size.
     *
     * @param bufferSize Buffer size.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Sets sink.
     *
     * @param sink Primary output task.
     */
    public void setPrimarySink(TaskManager sink) {
        this.primarySink = sink;
    }

    /**
     * Sets secondary sink.
     *
     * @param sink Secondary output task.
     */
    public void setSecondarySink(TaskManager sink) {
        this.secondarySink = sink;
    }

    /**
     * Sets loadmanager.
     *
     * @param loadManager Load manager.
     */
    public void setHostLoadManager(HostLoadManager loadManager) {
        this.loadManager = loadManager;
    }

    /**
     * Sets name.
     *
     * @param name Info on the source of the request
     */
    public void setName(String name) {
        this.name = name;
    }

}
