package com.lannevan.core.service;

import com.lannevan.core.api.monitoring.MonitoringState;
import com.lannevan.core.api.params.ServiceCallParamsManager;
import com.lannevan.core.api.processor.Processor;
import com.lannevan.core.api.result.callback.Callback;
import com.lannevan.core.api.service.base.DataService;
import com.lannevan.core.api.service.base.DetectService;
import com.lannevan.core.api.source.SourceFile;
import com.lannevan.core.api.task.RootTask;
import com.lannevan.core.api.task.Task;
import com.lannevan.core.api.task.TaskScheduler;
import com.lannevan.core.kernel.execution.ExecuteCallback;
import com.lannevan.core.kernel.factory.TaskFactory;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateFactory;
import com.lannevan.core.kernel.scheduling.annotation.TaskManagerBean;
import com.lannevan.core.kernel.scheduling.annotation.TaskType;
import com.lannevan.core.kernel.task.AbstractCallbackTask;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;

@SuppressWarnings("unchecked")
public class AbstractDataRetrievingService extends AbstractDataRetrievingService2 {

	static final boolean debugEnabled = false;

	public static boolean skipAutofind;

	@TaskManagerBean(type = TaskType.METHOD)
	@Autowired
	protected TaskScheduler methodTaskScheduler;

	@Autowired
	protected DetectService detectService;

	protected <F extends Processor, T> void retrieveData(ExecuteCallback<F, T> factory, List<SourceFile> paths, Callback<T> callback, MonitoringStateFactory monitoringStateFactory, Optional<ServiceCallParamsManager> serviceCallParamsManager) {
		retrieveDataWithFlag(factory, paths, callback, false, monitoringStateFactory, serviceCallParamsManager);
	}

	<F extends Processor, T> void retrieveDataWithoutOptional(ExecuteCallback<F, T> factory, List<SourceFile> paths, Callback<T> callback, boolean flag, MonitoringStateFactory monitoringStateFactory) {
		retrieveDataWithFlag(factory, paths, callback, flag, monitoringStateFactory, Optional.empty());
	}

	<F extends Processor, T> void retrieveDataWithFlag(ExecuteCallback<F, T> factory, List<SourceFile> paths, Callback<T> callback, boolean flag, MonitoringStateFactory monitoringStateFactory, Optional<ServiceCallParamsManager> serviceCallParamsManager) {
		scheduleEachPath(callback, monitoringStateFactory, paths, (path) -> {
			DataService service = locator.locate(((Object) path.getDataSource()).getClass());
			Task task = TaskFactory.createTask(service, path, flag, callback, factory, serviceCallParamsManager, monitoringStateFactory, detectService);
			methodTaskScheduler.schedule(task);
		});
	}

	// Schedules one root task that hands each path to the consumer while the call is still active.
	protected <T> void scheduleEachPath(Callback<T> callback, MonitoringStateFactory monitoringStateFactory, List<SourceFile> paths, Consumer<SourceFile> consumer) {
		methodTaskScheduler.schedule(new AbstractRootOrchestrationTask<T>(callback, monitoringStateFactory) {
			@Override
			public void execute() {
				paths.stream().forEach(path -> {
					if (callback.getServiceCallParams().isActive()) {
						consumer.accept(path);
					}
				});
			}
		});
	}

	private static abstract class AbstractRootOrchestrationTask<T> extends AbstractCallbackTask implements RootTask {
		private final MonitoringStateFactory stateFactory;

		AbstractRootOrchestrationTask(Callback<T> callback, MonitoringStateFactory stateFactory) {
			super(callback);
			this.stateFactory = stateFactory;
		}

		@Override
		public MonitoringState createMonitoringState() {
			return stateFactory.createMonitoringState();
		}
	}

}
