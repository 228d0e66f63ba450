/*
 * Opens exec sessions, channels and file systems from one ShellConnectionPool per logically
 * equivalent data source, creating pools lazily in a concurrent map. Each open wraps the pool
 * acquire in an unstarted FutureTask and hands it to the TaskRunner together with progressMonitor
 * and a callback that closes that session type. A new pool receives the cleanup executor, the
 * script loader and whatever cancellation check is current at the moment it is created.
 * countResources sums active connections across pools, and reset closes them all while holding the
 * map's monitor.
 */
package com.lannevan.core.shell.g;

import com.lannevan.core.api.execution.TaskRunner;
import com.lannevan.core.api.execution.Callback;
import com.lannevan.core.api.filter.PathExclusion;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.kernel.qualifiers.TaskExecutorBean;
import com.lannevan.core.kernel.qualifiers.TaskExecutorType;
import com.lannevan.core.shell.datasource.DataSourceComparable;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryBean;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryType;
import com.lannevan.core.shell.connection.ShellConnectionPool;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellChannel;
import com.lannevan.core.shell.session.ShellExecSession;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.session.ShellFileSystem;
import com.lannevan.core.shell.session.ShellSession;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.FutureTask;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Component;

@Component
@ShellResourceFactoryBean(type = ShellResourceFactoryType.PLAIN)
public class ShellResourceFactoryImpl implements ShellFactory {

    private static final String logPrefix;

    // decodes the stored text with a rotating XOR key
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        logPrefix = new String(chars).intern();
    }

    private static final Logger logger = Logger.getLogger(ShellResourceFactoryImpl.class);

    /**
     * Keyed by getLogicallyEquivalentComparable(), so two data sources that compare as equivalent
     * share one pool; entries are never removed, and reset closes pools without removing them.
     */
    private final ConcurrentMap<DataSourceComparable, ShellConnectionPool> pools = new ConcurrentHashMap<>();

    /**
     * Passed to the TaskRunner with each open; each one calls close on the session it receives.
     */
    private final Callback<ShellExecSession> execSessionCloser = ShellSession::close;
    private final Callback<ShellChannel> channelCloser = ShellSession::close;
    private final Callback<ShellFileSystem> fileSystemCloser = ShellSession::close;

    @Autowired
    @TaskExecutorBean(type = TaskExecutorType.CLEANUP)
    private TaskExecutor cleanupExecutor;

    @Autowired
    private TaskRunner asyncTemplate;

    @Autowired
    private ShellScriptLoader shellScriptLoader;

    /**
     * Defaults to a check that always returns false; volatile so a value set by configure on one
     * thread is seen when another thread creates a pool.
     */
    private volatile PathExclusion cancellationCheck = () -> false;

    public ShellResourceFactoryImpl() {
        // spring will autowire
    }

    /**
     * Wiring without Spring; when SystemDetectingResourceFactory.counter is nonzero at entry,
     * ShellDataSource.counter is increased by one.
     */
    public ShellResourceFactoryImpl(TaskExecutor cleanupExecutor,
                                    TaskRunner asyncTemplate,
                                    ShellScriptLoader shellScriptLoader) {
        int counter = SystemDetectingResourceFactory.counter;
        this.cleanupExecutor = cleanupExecutor;
        this.asyncTemplate = asyncTemplate;
        this.shellScriptLoader = shellScriptLoader;
        // bump the data source counter while the shared counter is set
        if (counter != 0) {
            int dataSourceCounter = ShellDataSource.counter;
            dataSourceCounter++;
            ShellDataSource.counter = dataSourceCounter;
        }
    }

    ///////////////////////////
    // Public Methods

    @Override
    public ShellExecSession openExecSession(ShellDataSource dataSource,
                                            int connectTimeout,
                                            FlaggedDescriptor progressMonitor) {
        // The acquire is only wrapped here, not run; asyncTemplate receives the task, the monitor
        // and the closer, and its return value is what the caller gets.
        FutureTask<ShellExecSession> future = new FutureTask<>(() ->
                acquireExecSession(dataSource, connectTimeout));

        return asyncTemplate.execute(future, progressMonitor, execSessionCloser);
    }

    @Override
    public ShellChannel openChannel(ShellDataSource dataSource,
                                    int connectTimeout,
                                    FlaggedDescriptor progressMonitor) {
        FutureTask<ShellChannel> future = new FutureTask<>(() ->
                acquireChannel(dataSource, connectTimeout));

        return asyncTemplate.execute(future, progressMonitor, channelCloser);
    }

    @Override
    public ShellFileSystem openFileSystem(ShellDataSource dataSource,
                                          int connectTimeout,
                                          FlaggedDescriptor progressMonitor) {
        FutureTask<ShellFileSystem> future = new FutureTask<>(() ->
                acquireFileSystem(dataSource, connectTimeout));

        return asyncTemplate.execute(future, progressMonitor, fileSystemCloser);
    }

    ///////////////////////////
    // Private Methods

    private ShellExecSession acquireExecSession(ShellDataSource dataSource,
                                                int connectTimeout) {
        // The pool picks the session kind from the class token; connectTimeout is passed on
        // unchanged.
        return poolFor(dataSource).acquire(ShellExecSession.class, connectTimeout);
    }

    private ShellChannel acquireChannel(ShellDataSource dataSource,
                                        int connectTimeout) {
        return poolFor(dataSource).acquire(ShellChannel.class, connectTimeout);
    }

    private ShellFileSystem acquireFileSystem(ShellDataSource dataSource,
                                              int connectTimeout) {
        return poolFor(dataSource).acquire(ShellFileSystem.class, connectTimeout);
    }

    private ShellConnectionPool poolFor(ShellDataSource dataSource) {
        // ConcurrentHashMap.computeIfAbsent runs createPool at most once per key, so two racing
        // opens for equivalent data sources get the same pool.
        ShellConnectionPool pool = pools.computeIfAbsent(dataSource.getLogicallyEquivalentComparable(),
                key -> createPool(dataSource));

        // Logged on every lookup, including ones that find an existing pool.
        logStatus();

        return pool;
    }

    private ShellConnectionPool createPool(ShellDataSource dataSource) {
        return new ShellConnectionPool(dataSource,
                cleanupExecutor,
                shellScriptLoader,
                this.cancellationCheck);
    }

    @SuppressWarnings("boxing")
    private void logStatus() {
        // The text is built before logger.debug is called, so countResources runs even when debug
        // logging is off.
        logger.debug(new StringBuilder(logPrefix).append(countResources()).toString());
    }

    public int countResources() {
        // The monitor only excludes reset and other countResources calls; computeIfAbsent can
        // still add pools meanwhile. Pools with 2 and 3 active connections give 5, and an empty
        // map gives 0.
        synchronized (pools) {
            return pools.values().stream()
                    .mapToInt(p -> p.getActiveConnections().size())
                    .sum();
        }
    }

    @Override
    public void reset() {
        synchronized (pools) {
            // Connections in every pool are closed but the pools stay in the map, so later opens
            // reuse the same pool objects.
            pools.values().forEach(ShellConnectionPool::closeAll);
        }
    }

    @Override
    public void configure(PathExclusion cancellationCheck) {
        // Applies only to pools created after this call, because createPool reads the field at
        // that moment.
        this.cancellationCheck = cancellationCheck;
    }

}
