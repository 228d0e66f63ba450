package com.lannevan.core.kernel.tail;

import com.lannevan.core.api.config.Config;
import com.lannevan.core.api.filter.EntryPredicate;
import com.lannevan.core.api.level.LogLevelIdentifier;
import com.lannevan.core.api.provider.config.TailConfig;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.store.DataSourceGuard;
import com.lannevan.core.api.result.store.Level;
import com.lannevan.core.api.result.store.ResultEntryStore;
import com.lannevan.core.api.service.TailService;
import com.lannevan.core.api.tail.AutofindReport;
import com.lannevan.core.api.tail.TailPlan;
import com.lannevan.core.api.tail.TailTask;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.task.Task;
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

public abstract class AbstractTailReader<D extends TailTask, E extends ResultEntry, P extends AutofindReport> implements TailService<D, E, P> {

    private static final Logger LOG = Logger.getLogger(AbstractTailReader.class);

    protected TaskManager sink;

    protected String dateFormat;

    private EntryBuilder createContext(D tailTask, TailConfig tailConfig, EntryPredicate resEntryPredicate, DataSourceGuard guard) {
        Optional splitter = SplitFactory.create(tailTask);
        LogLevelIdentifier levelIdentifier = LogLevelIdentifierFactory.create(tailConfig);
        return new EntryBuilder(tailTask, splitter, Optional.ofNullable(resEntryPredicate), Optional.of(guard),
                Optional.of(levelIdentifier));
    }

    @Override
    public TailPlan resolve(P report, Config canceler, TailPlan offsetTask) {

        ResultCollector collector = new ResultCollector<TailPlan>(canceler);
        Task query = buildQuery(report, collector, offsetTask);
        TaskRunner.execute(query, collector);

        List<TailPlan> results = collector.getResults();
        Assert.isTrue(results.size() == 1, MESSAGES[0] + results.size());

        return results.get(0);
    }

    protected abstract Task buildQuery(P report, ResultEntryStore<TailPlan> collector, TailPlan offsetTask);

    public void readTail(D tailTask, TailConfig tailConfig, ResultEntryStore<E> collector,
            DataSourceGuard guard, TailTaskState statistics) {
        doRead(tailTask, tailConfig, null, collector, guard, statistics);
    }

    public void readTail(D tailTask, EntryPredicate resEntryPredicate, TailConfig tailConfig, ResultEntryStore<E> collector,
            DataSourceGuard guard, TailTaskState statistics) {
        doRead(tailTask, tailConfig, resEntryPredicate, collector, guard, statistics);
    }

    protected void doRead(D tailTask, TailConfig tailConfig, EntryPredicate resEntryPredicate, ResultEntryStore<E> collector,
            DataSourceGuard guard, TailTaskState statistics) {

        guard.setSource(tailTask.getSource());

        if (tailTask.isTailable()) {
            EntryBuilder entryBuilder = createContext(tailTask, tailConfig, resEntryPredicate, guard);

            DateParserUtil.warnIfAmbiguous(entryBuilder.getContext(),
                    DateParserUtil.DefaultDateFormatHolder.create(dateFormat, resEntryPredicate), collector);

            Task task = readChunk(entryBuilder, tailConfig.getTailStartOffset(), collector, statistics);

            sink.submit(task);

            if (statistics == null)
                return;

            statistics.finish();

            // Only a non-zero flag lets the compressed-file warning run after a read.
            if (AbstractTailTask.controlFlag == 0)
                return;
        }

        if (tailConfig.isCompressedFileWarningOnTail()) {
            LOG.info(tailTask.getName() + MESSAGES[2]);
            collector.addMessage(Level.WARN, tailTask.getName() + MESSAGES[1]);

        }

    }

    protected abstract Task readChunk(EntryBuilder entryBuilder, int chunkSize, ResultEntryStore<E> collector,
            TailTaskState statistics);

    public void setSink(TaskManager sink) {
        this.sink = sink;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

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
