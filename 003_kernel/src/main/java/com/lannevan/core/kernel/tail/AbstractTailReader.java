/*
 * Prepares tail reads and answers listing updates for a task detector. update runs the subclass's
 * query through TaskRunner and requires exactly one TailLsResult back. handle and handleWithConfig
 * both go through doRead, which tags the guard with the task's data source, builds an
 * EntryBuilder, checks the date format and queues the subclass's readChunk task on the shared
 * sink. setSink and setDateFormat should be called before reading, since doRead uses both fields.
 */
package com.lannevan.core.kernel.tail;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.api.search.engine.TailConfig;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.detectors.TaskDetector;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.TailLsResult;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.timestamp.parser.DateParserUtil;
import com.lannevan.core.kernel.loglevel.LogLevelIdentifierFactory;
import com.lannevan.core.kernel.split.SplitFactory;
import com.lannevan.core.kernel.task.ResultCollector;
import com.lannevan.core.kernel.util.TaskRunner;

import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public abstract class AbstractTailReader<D extends EntryHeader, E extends ResultEntry, P extends FileSystemPath2> implements TaskDetector<D, E, P> {

    private static final Logger LOG = Logger.getLogger(AbstractTailReader.class);

    /**
     * Queue for the read tasks built in doRead; it stays null until setSink is called, so a
     * non-archive read before then fails at submit.
     */
    protected TaskManager sink;

    protected String dateFormat;

    /**
     * The predicate is wrapped with ofNullable, so a null filter becomes an empty Optional, while
     * Optional.of requires a non-null guard; the splitter and level identifier come from factories
     * keyed on the task and the config.
     */
    private EntryBuilder createContext(D tailTask, TailConfig tailConfig, Filter resEntryPredicate, EventLogger guard) {
        Optional splitter = SplitFactory.create(tailTask);
        EntryLoader levelIdentifier = LogLevelIdentifierFactory.create(tailConfig);
        return new EntryBuilder(tailTask, splitter, Optional.ofNullable(resEntryPredicate), Optional.of(guard),
                Optional.of(levelIdentifier));
    }

    /**
     * Fails with Spring's IllegalArgumentException unless the collector ends up holding exactly
     * one result, so zero or two results both throw; the canceler is handed to the collector.
     */
    @Override
    public TailLsResult update(P report, FlaggedDescriptor canceler, TailLsResult offsetTask) {

        ResultCollector collector = new ResultCollector<TailLsResult>(canceler);
        ManagedTask query = buildQuery(report, collector, offsetTask);
        TaskRunner.execute(query, collector);

        List<TailLsResult> results = collector.getResults();
        Assert.isTrue(results.size() == 1, MESSAGES[0] + results.size());

        return results.get(0);
    }

    protected abstract ManagedTask buildQuery(P report, ValueLogger<TailLsResult> collector, TailLsResult offsetTask);

    /**
     * Reads without an entry filter by passing null as the predicate.
     */
    public void handle(D tailTask, TailConfig tailConfig, ValueLogger<E> collector,
            EventLogger guard, TailTaskState statistics) {
        doRead(tailTask, tailConfig, null, collector, guard, statistics);
    }

    public void handleWithConfig(D tailTask, Filter resEntryPredicate, TailConfig tailConfig, ValueLogger<E> collector,
            EventLogger guard, TailTaskState statistics) {
        doRead(tailTask, tailConfig, resEntryPredicate, collector, guard, statistics);
    }

    protected void doRead(D tailTask, TailConfig tailConfig, Filter resEntryPredicate, ValueLogger<E> collector,
            EventLogger guard, TailTaskState statistics) {

        guard.setSource(tailTask.getDataSource());

        // For an archive task nothing is read or submitted, and control falls straight to the
        // warning check below.
        if (!tailTask.isArchive()) {
            EntryBuilder entryBuilder = createContext(tailTask, tailConfig, resEntryPredicate, guard);

            DateParserUtil.warnIfAmbiguous(entryBuilder.getContext(),
                    DateParserUtil.DefaultDateFormatHolder.create(dateFormat, resEntryPredicate), collector);

            // The configured tail start offset is passed as the chunkSize argument of readChunk.
            ManagedTask task = readChunk(entryBuilder, tailConfig.getTailStartOffset(), collector, statistics);

            // The task is queued on the sink rather than run here, so entries reach the collector
            // when the sink executes it.
            sink.submit(task);

            // Without statistics there is nothing to finish, and the warning below is skipped as
            // well.
            if (statistics == null)
                return;

            statistics.finish();

            // Only a non-zero flag lets the compressed-file warning run after a read.
            if (AbstractTailTask.callCount == 0)
                return;
        }

        // Reached only for archive tasks, or after a read whose statistics were finished while the
        // call counter was non-zero.
        if (tailConfig.isCompressedFileWarningOnTail()) {
            LOG.info(tailTask.getName() + MESSAGES[2]);
            collector.log(Severity.WARN, tailTask.getName() + MESSAGES[1]);

        }

    }

    /**
     * Subclasses turn the prepared builder into a task that emits entries into the collector and
     * updates the statistics, which may be null.
     */
    protected abstract ManagedTask readChunk(EntryBuilder entryBuilder, int chunkSize, ValueLogger<E> collector,
            TailTaskState statistics);

    public void setSink(TaskManager sink) {
        this.sink = sink;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, so index 7 uses the
     * key for remainder 2, then interns the result.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    private static final String MESSAGES[] = {
            decode(""),
            decode(""),
            decode("")
    };

}
