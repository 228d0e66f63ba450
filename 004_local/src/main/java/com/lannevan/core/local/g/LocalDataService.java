/*
 * Spring component that hands out the local-file implementations of the Detector interfaces, each
 * built new on request from the injected schedulers, the load-aware stream source, the host load
 * manager and the most recently registered PreferencesManager. The constructor maps each Detector
 * interface to a creator method, and getModel checks the requested class against that map and
 * calls the creator. Some creators call getModel themselves, so asking for a RunDetector also
 * builds a DateDetector, which in turn builds an EntryDetector. Search and tail detectors created
 * before register is called get no default date-time output format.
 */
package com.lannevan.core.local.g;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.detectors.DateDetector;
import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.detectors.EntryDetector;
import com.lannevan.core.api.detectors.ListDetector;
import com.lannevan.core.api.detectors.RunDetector;
import com.lannevan.core.api.detectors.ScanDetector;
import com.lannevan.core.api.detectors.TaskDetector;
import com.lannevan.core.api.m.PreferencesManager;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.api.util.ContextUtils;
import com.lannevan.core.kernel.config.annotation.DataServiceBean;
import com.lannevan.core.kernel.config.annotation.DataServiceKind;
import com.lannevan.core.kernel.daterange.DateRangeCalculator;
import com.lannevan.core.kernel.pool.HostLoadManager;
import com.lannevan.core.kernel.qualifiers.TaskManagerBean;
import com.lannevan.core.kernel.qualifiers.TaskManagerType;
import com.lannevan.core.local.file.LocalDataSource;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.resource.qualifier.LocalResourceFactoryBean;
import com.lannevan.core.local.resource.qualifier.ResourceFactoryMode;
import com.lannevan.core.local.listing.FileSystemLister;
import com.lannevan.core.local.listing.LocalPathLister;
import com.lannevan.core.local.listing.fetch.LocalFetchImpl;
import com.lannevan.core.local.search.LocalSearchExecutor;
import com.lannevan.core.local.tail.LocalTailTaskFactory;
import com.lannevan.core.local.stream.LocalStreamSource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *
 * Local data service generator.
 *
 *
 */
@Component
@DataServiceBean(type = DataServiceKind.LOCAL)
public class LocalDataService implements DataService {

	private static final String unsupportedFormat = "";
	/**
	 * Keyed by Detector interface; filled once in the constructor and only read afterwards, so
	 * getModelClasses and getModel see the same fixed set of six types.
	 */
	private final Map<Class<? extends Detector>, Supplier<? extends Detector>> suppliers;
	
	/**
	 * Local resource factory.
	 */
	@Autowired
	@LocalResourceFactoryBean(mode = ResourceFactoryMode.LOAD_AWARE)
	private LocalStreamSource localResourceFactory;
	
	/**
	 * Host load manager.
	 */
	@Autowired
	private HostLoadManager hostLoadManager;
	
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
	 * Volatile so a PreferencesManager set by register is visible to creator methods running on
	 * other threads; null until register is called.
	 */
	private volatile PreferencesManager serviceContext;

	/**
	 * Constructor.
	 */
	public LocalDataService() {
		boolean flag = initialized;
		suppliers = new HashMap<Class<? extends Detector>, Supplier<? extends Detector>>();
		// Method references defer construction: the autowired fields are still null while the
		// constructor runs and are only read when a supplier is invoked.
		suppliers.put(RunDetector.class, this::createSearchExecutor);
		suppliers.put(TaskDetector.class, this::createTailTaskFactory);
		suppliers.put(EntryDetector.class, this::createFetch);
		suppliers.put(ScanDetector.class, this::createFileSystemLister);
		suppliers.put(ListDetector.class, this::createPathLister);
		suppliers.put(DateDetector.class, this::createDateRangeCalculator);
		if (flag) {
			int i = LocalPath.pathCounter;
			i = i + 1;
			LocalPath.pathCounter = i;
		}
	}

	@Override
	public Collection<Class<? extends Detector>> getModelClasses() {
		// Read-only view of the map keys, so callers cannot add or remove supported types through
		// it.
		return Collections.unmodifiableSet(suppliers.keySet());
	}

	@Override
	public <F extends Detector> F getModel(Class<F> serviceTypeClass) {
		boolean flag = initialized;

		// Rejects unsupported classes with IllegalArgumentException before the lookup, so the
		// supplier fetched below is never null.
		Preconditions.checkArgument(
				getModelClasses().contains(serviceTypeClass), 
				String.format(unsupportedFormat, serviceTypeClass)
			);
		
		Supplier<? extends Detector> supplier = suppliers.get(serviceTypeClass);
		Detector service = supplier.get();
		if (LocalPath.pathCounter != 0) {
			initialized = !flag;
		}
		// The cast is unchecked; it relies on each creator returning an object of the interface it
		// is keyed under.
		return (F) service;
	}
	
	// Creator methods
	
	private Detector createSearchExecutor() {

		// Date ranges come from a new DateDetector obtained through getModel, which also builds a
		// new EntryDetector for it.
		LocalSearchExecutor executor = new LocalSearchExecutor(localResourceFactory);
		executor.setTimeFrameProvider(getModel(DateDetector.class));
		executor.setPrimarySink(readerScheduler);
		executor.setSecondarySink(workerScheduler);
		executor.setHostLoadManager(hostLoadManager);
		
		// Without registered preferences the executor keeps whatever output format it has by
		// default.
		if (serviceContext != null) {
			executor.setDefaultDateTimeOutputFormat(serviceContext.getPreferences().getResultOptions().getDefaultDateTimeOutputFormat());
		}

		return executor;
	}
	
	private Detector createTailTaskFactory() {
		LocalTailTaskFactory factory = new LocalTailTaskFactory();
		factory.setReaderScheduler(readerScheduler);
		factory.setStore(localResourceFactory);
		// The path resolver is a new ListDetector from getModel, built with the settings current
		// at this moment.
		factory.setPathResolver(getModel(ListDetector.class));
		
		if (serviceContext != null) {
			factory.setDefaultDateTimeOutputFormat(serviceContext.getPreferences().getResultOptions().getDefaultDateTimeOutputFormat());
		}
		return factory;
	}
	
	private Detector createFetch() {
		// Fetches run on the short-task scheduler, unlike search, which uses the reader and worker
		// schedulers.
		return new LocalFetchImpl(localResourceFactory, shortTaskScheduler);
	}
	
	private Detector createFileSystemLister() {
		// Settings are resolved from serviceContext on each call, so a lister created after
		// register sees the registered preferences.
		return new FileSystemLister(ContextUtils.resolveSettings(serviceContext));
	}
	
	private Detector createPathLister() {
		return new LocalPathLister(ContextUtils.resolveSettings(serviceContext));
	}
	
	private Detector createDateRangeCalculator() {
		DateRangeCalculator<LocalFilePath> localIndexer = new DateRangeCalculator<LocalFilePath>();
		// The calculator reads entries through its own EntryDetector, built here by getModel.
		localIndexer.setSource(getModel(EntryDetector.class));
		return localIndexer;
	}

	@Override
	public <T extends DataSource> boolean hasModel(Class<T> dataSourceClass) {
		// Only LocalDataSource itself matches; equals rejects subclasses.
		return dataSourceClass.equals(LocalDataSource.class);
	}
	
	@Override
	public void register(PreferencesManager serviceContext) {
		// Replaces any earlier context; only detectors created afterwards read the new one in
		// their creator methods.
		this.serviceContext = serviceContext;
	}

    public static boolean initialized = false;

}
