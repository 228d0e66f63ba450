package com.lannevan.core.local.g;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.context.ServiceContext;
import com.lannevan.core.api.provider.data.DataService;
import com.lannevan.core.api.service.Fetcher;
import com.lannevan.core.api.service.PathResolver;
import com.lannevan.core.api.service.QueryService;
import com.lannevan.core.api.service.ReaderService;
import com.lannevan.core.api.service.RecordSource;
import com.lannevan.core.api.service.ResultService;
import com.lannevan.core.api.service.ServiceType;
import com.lannevan.core.api.source.DataSource;
import com.lannevan.core.api.task.TaskScheduler;
import com.lannevan.core.api.util.ContextUtils;
import com.lannevan.core.kernel.config.annotation.DataServiceBean;
import com.lannevan.core.kernel.config.annotation.DataServiceKind;
import com.lannevan.core.kernel.config.annotation.TaskManagerBean;
import com.lannevan.core.kernel.config.annotation.TaskManagerType;
import com.lannevan.core.kernel.index.LocalIndexer;
import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.core.local.file.LocalDataSource;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.io.factory.LocalResourceFactoryBean;
import com.lannevan.core.local.io.factory.ResourceFactoryMode;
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
@DataServiceBean(value = DataServiceKind.LOCAL)
public class LocalDataService implements DataService {

	private static final String unsupportedFormat = "";
	private final Map<Class<? extends ServiceType>, Supplier<? extends ServiceType>> suppliers;
	
	/**
	 * Local resource factory.
	 */
	@Autowired
	@LocalResourceFactoryBean(value = ResourceFactoryMode.LOAD_AWARE)
	private LocalStreamSource localResourceFactory;
	
	/**
	 * Host load manager.
	 */
	@Autowired
	private HostLoadManager hostLoadManager;
	
	@Autowired
	@TaskManagerBean(value = TaskManagerType.SHORT)
	private TaskScheduler shortTaskScheduler;

	@Autowired
	@TaskManagerBean(value = TaskManagerType.READER)
	private TaskScheduler readerScheduler;

	@Autowired
	@TaskManagerBean(value = TaskManagerType.WORKER)
	private TaskScheduler workerScheduler;

	
	private volatile ServiceContext serviceContext;

	/**
	 * Constructor.
	 */
	public LocalDataService() {
		boolean flag = initialized;
		suppliers = new HashMap<Class<? extends ServiceType>, Supplier<? extends ServiceType>>();
		suppliers.put(ReaderService.class, this::createLocalSource);
		suppliers.put(ResultService.class, this::createLocalResultSource);
		suppliers.put(Fetcher.class, this::createFetch);
		suppliers.put(RecordSource.class, this::createRecordSource);
		suppliers.put(PathResolver.class, this::createRecordTarget);
		suppliers.put(QueryService.class, this::createIndexer);
		if (flag) {
			int i = LocalPath.pathCounter;
			i = i + 1;
			LocalPath.pathCounter = i;
		}
	}

	@Override
	public Collection<Class<? extends ServiceType>> getServiceTypes() {
		return Collections.unmodifiableSet(suppliers.keySet());
	}

	@Override
	public <F extends ServiceType> F getService(Class<F> serviceTypeClass) {
		boolean flag = initialized;

		Preconditions.checkArgument(
				getServiceTypes().contains(serviceTypeClass), 
				String.format(unsupportedFormat, serviceTypeClass)
			);
		
		Supplier<? extends ServiceType> supplier = suppliers.get(serviceTypeClass);
		ServiceType service = supplier.get();
		if (LocalPath.pathCounter != 0) {
			initialized = !flag;
		}
		return (F) service;
	}
	
	// Creator methods
	
	private ServiceType createLocalSource() {

		LocalSearchExecutor executor = new LocalSearchExecutor(localResourceFactory);
		executor.setTimeFrameProvider(getService(QueryService.class));
		executor.setReaderScheduler(readerScheduler);
		executor.setWorkerScheduler(workerScheduler);
		executor.setHostLoadManager(hostLoadManager);
		
		if (serviceContext != null) {
			executor.setDefaultDateTimeOutputFormat(serviceContext.getSettings().getResultOptions().getDefaultDateTimeOutputFormat());
		}

		return executor;
	}
	
	private ServiceType createLocalResultSource() {
		LocalTailTaskFactory factory = new LocalTailTaskFactory();
		factory.setReaderScheduler(readerScheduler);
		factory.setStore(localResourceFactory);
		factory.setPathResolver(getService(PathResolver.class));
		
		if (serviceContext != null) {
			factory.setDefaultDateTimeOutputFormat(serviceContext.getSettings().getResultOptions().getDefaultDateTimeOutputFormat());
		}
		return factory;
	}
	
	private ServiceType createFetch() {
		return new LocalFetchImpl(localResourceFactory, shortTaskScheduler);
	}
	
	private ServiceType createRecordSource() {
		return new FileSystemLister(ContextUtils.resolveSettings(serviceContext));
	}
	
	private ServiceType createRecordTarget() {
		return new LocalPathLister(ContextUtils.resolveSettings(serviceContext));
	}
	
	private ServiceType createIndexer() {
		LocalIndexer localIndexer = new LocalIndexer();
		localIndexer.setFetcher(getService(Fetcher.class));
		return localIndexer;
	}

	@Override
	public <T extends DataSource> boolean supports(Class<T> dataSourceClass) {
		return dataSourceClass.equals(LocalDataSource.class);
	}
	
	@Override
	public void setContext(ServiceContext serviceContext) {
		this.serviceContext = serviceContext;
	}

    public static boolean initialized = false;

}
