/*
 * Turns a list of paths into scheduled work by submitting one root task to the method task
 * manager. When that task begins, it walks the paths and hands each one to a consumer. In
 * retrieveDataWithFlag, that consumer looks up a data service by the class of the path's data
 * source, builds a task with the query task factory and submits it. retrieveData and
 * retrieveDataWithoutOptional only fill in defaults for retrieveDataWithFlag. The static
 * skipAutofind flag is also read by the fetch and path services.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.monitoring.MonitoringState;
import com.lannevan.core.api.scheduling.Connectable;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.service.data.DetectionCheckService;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateFactory;
import com.lannevan.core.kernel.pipeline.TaskFactory;
import com.lannevan.core.kernel.qualifiers.TaskManagerBean;
import com.lannevan.core.kernel.qualifiers.TaskManagerType;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;

@SuppressWarnings("unchecked")
public class AbstractDataRetrievingService extends AbstractDataRetrievingService2 {

	static final boolean debugEnabled = false;

	/**
	 * Process-wide switch read by FetchServiceImpl and PathServiceImpl; being static, setting it
	 * changes behaviour for every instance at once.
	 */
	public static boolean skipAutofind;

	@TaskManagerBean(type = TaskManagerType.METHOD)
	@Autowired
	protected TaskManager methodTaskScheduler;

	@Autowired
	protected DetectionCheckService detectService;

	/**
	 * Same as retrieveDataWithFlag with deduplication turned off.
	 */
	protected <F extends Detector, T> void retrieveData(TaskFactory<F, T> factory, List<FileSystemPath2> paths, ValueLogger<T> callback, MonitoringStateFactory monitoringStateFactory, Optional<Filter> postFilter) {
		retrieveDataWithFlag(factory, paths, callback, false, monitoringStateFactory, postFilter);
	}

	<F extends Detector, T> void retrieveDataWithoutOptional(TaskFactory<F, T> factory, List<FileSystemPath2> paths, ValueLogger<T> callback, boolean deduplicate, MonitoringStateFactory monitoringStateFactory) {
		retrieveDataWithFlag(factory, paths, callback, deduplicate, monitoringStateFactory, Optional.empty());
	}

	<F extends Detector, T> void retrieveDataWithFlag(TaskFactory<F, T> factory, List<FileSystemPath2> paths, ValueLogger<T> callback, boolean deduplicate, MonitoringStateFactory monitoringStateFactory, Optional<Filter> postFilter) {
		// The per-path tasks are created inside the root task's begin, not during this call, so
		// nothing per path exists until the root task runs.
		scheduleEachPath(callback, monitoringStateFactory, paths, (path) -> {
			DataService service = locator.dataServiceFor(path.getDataSource().getClass());
			ManagedTask task = com.lannevan.core.kernel.query.TaskFactory.create(service, path, deduplicate, callback, factory, postFilter, monitoringStateFactory, detectService);
			methodTaskScheduler.submit(task);
		});
	}

	// Schedules one root task that hands each path to the consumer while the call is still active.
	protected <T> void scheduleEachPath(ValueLogger<T> callback, MonitoringStateFactory monitoringStateFactory, List<FileSystemPath2> paths, Consumer<FileSystemPath2> consumer) {
		methodTaskScheduler.submit(new AbstractRootOrchestrationTask<T>(callback, monitoringStateFactory) {
			@Override
			public void begin() {
				paths.stream().forEach(path -> {
					// The context is checked again before every path, so once it stops being
					// readable the remaining paths are skipped and no task is built for them.
					if (callback.getContext().isReadable()) {
						consumer.accept(path);
					}
				});
			}
		});
	}

	/**
	 * Root task whose only work is the begin body supplied by scheduleEachPath; its monitoring
	 * state comes from the given factory, for example FETCH when called from fetches.
	 */
	private static abstract class AbstractRootOrchestrationTask<T> extends AbstractTask implements Connectable {
		private final MonitoringStateFactory stateFactory;

		AbstractRootOrchestrationTask(ValueLogger<T> callback, MonitoringStateFactory stateFactory) {
			super(callback);
			this.stateFactory = stateFactory;
		}

		@Override
		public MonitoringState createMonitoringState() {
			return stateFactory.createMonitoringState();
		}
	}

}
