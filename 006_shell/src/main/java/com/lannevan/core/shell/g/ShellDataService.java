/*
 * Hands out the shell implementations of the model interfaces this data service offers. A map
 * filled in the constructor ties each interface class to a supplier, and getModel builds a new
 * object from it on every call. The suppliers read the injected fields only when invoked, because
 * Spring sets those fields after the constructor has run. Search and tail get their schedulers set
 * right after creation, while fetch receives the short-task scheduler through its constructor.
 */
package com.lannevan.core.shell.g;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.detectors.EntryDetector;
import com.lannevan.core.api.detectors.ListDetector;
import com.lannevan.core.api.detectors.ResultDetector;
import com.lannevan.core.api.detectors.RunDetector;
import com.lannevan.core.api.detectors.ScanDetector;
import com.lannevan.core.api.detectors.TaskDetector;
import com.lannevan.core.api.m.PreferencesManager;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.config.annotation.DataServiceBean;
import com.lannevan.core.kernel.config.annotation.DataServiceKind;
import com.lannevan.core.kernel.qualifiers.TaskManagerBean;
import com.lannevan.core.kernel.qualifiers.TaskManagerType;
import com.lannevan.core.shell.browse.HomeDirResolver;
import com.lannevan.core.shell.d.b.ShellFetchImpl;
import com.lannevan.core.shell.d.d.ShellTailTaskFactory;
import com.lannevan.core.shell.browse.ShellPathLister;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.detect.ShellDetector;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryBean;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryType;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.search.ShellSearchImpl;
import com.lannevan.core.shell.session.ShellFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The data service of SSH hosts, as local/g/LocalDataService is for the local disk: host detection, browsing
 * (with ~ for the home folder), path resolving, search, fetch and tail.
 */
@Component
@DataServiceBean(type = DataServiceKind.SHELL)
public class ShellDataService implements DataService {

    /**
     * Keys are the interface classes. getModelClasses returns a read-only view of them, and
     * getModel rejects any other class.
     */
    private final Map<Class<? extends Detector>, Supplier<? extends Detector>> suppliers = new HashMap<>();

    @Autowired
    @ShellResourceFactoryBean(type = ShellResourceFactoryType.LOAD_AWARE)
    private ShellFactory shellFactory;

    @Autowired
    private ShellScriptLoader scriptLoader;

    @Autowired
    @TaskManagerBean(type = TaskManagerType.SHORT)
    private TaskManager shortTaskScheduler;

    @Autowired
    @TaskManagerBean(type = TaskManagerType.READER)
    private TaskManager readerScheduler;

    @Autowired
    @TaskManagerBean(type = TaskManagerType.WORKER)
    private TaskManager workerScheduler;

    /**
     * Runs before field injection, so every supplier must read the fields only when it is called.
     * A supplier called before injection would pass null collaborators.
     */
    public ShellDataService() {
        suppliers.put(ResultDetector.class, () -> new ShellDetector(shellFactory, scriptLoader));
        suppliers.put(ScanDetector.class, () -> new HomeDirResolver(shellFactory));
        suppliers.put(ListDetector.class, () -> new ShellPathLister(shellFactory));
        suppliers.put(RunDetector.class, this::createSearch);
        // Fetch takes the short-task scheduler, while the tail below uses the reader scheduler and
        // search uses both the reader and the worker scheduler.
        suppliers.put(EntryDetector.class, () -> new ShellFetchImpl(shellFactory, shortTaskScheduler, scriptLoader));
        suppliers.put(TaskDetector.class, this::createTail);
    }

    private Detector createSearch() {
        ShellSearchImpl search = new ShellSearchImpl(shellFactory, scriptLoader);
        search.setPrimarySink(readerScheduler);
        search.setSecondarySink(workerScheduler);
        return search;
    }

    private Detector createTail() {
        ShellTailTaskFactory tail = new ShellTailTaskFactory(shellFactory, scriptLoader);
        tail.setReaderScheduler(readerScheduler);
        return tail;
    }

    @Override
    public Collection<Class<? extends Detector>> getModelClasses() {
        return Collections.unmodifiableSet(suppliers.keySet());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <F extends Detector> F getModel(Class<F> detectorClass) {
        // An unregistered class fails here with an IllegalArgumentException whose message is that
        // class, instead of a NullPointerException from the missing supplier.
        Preconditions.checkArgument(suppliers.containsKey(detectorClass), detectorClass);
        // Unchecked cast that holds as long as each supplier is registered under a class its
        // object implements. Every call builds a new object, so callers do not share one.
        return (F) suppliers.get(detectorClass).get();
    }

    @Override
    public <T extends DataSource> boolean hasModel(Class<T> dataSource) {
        // Exact class match, so a subclass of ShellDataSource is not accepted.
        return dataSource.equals(ShellDataSource.class);
    }

    @Override
    public void register(PreferencesManager preferencesManager) {
    }
}
