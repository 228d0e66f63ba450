package com.lannevan.core.service;

import com.lannevan.core.api.autofind.AutofindResult;
import com.lannevan.core.api.call.ServiceCallParams;
import com.lannevan.core.api.processor.EntryProcessor;
import com.lannevan.core.api.processor.Processor;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.callback.Callback;
import com.lannevan.core.api.result.callback.MessageLevel;
import com.lannevan.core.api.service.FetchService;
import com.lannevan.core.api.service.base.DataService;
import com.lannevan.core.api.service.options.LogLevelPreferences;
import com.lannevan.core.api.source.FileNode;
import com.lannevan.core.api.source.Slice;
import com.lannevan.core.api.source.SourceFile;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.task.Task;
import com.lannevan.core.kernel.execution.ExecuteCallback;
import com.lannevan.core.kernel.factory.TaskFactory;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateFactory;
import com.lannevan.core.service.autofind.AutofindServiceImpl;
import com.lannevan.core.service.locator.DelegatingReporter;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FetchServiceImpl extends AbstractDataRetrievingService implements FetchService {

	private static final String defaultEncoding = "";

	private static final Logger logger = Logger.getLogger(FetchServiceImpl.class);

	@Autowired
	private AutofindServiceImpl autofindService;

	@Override
	public void fetchBySliceSize(List<SourceFile> paths, final long sliceSize, Callback<ResultEntry> callback) {
		fetchBySliceSizeWithFlag(paths, sliceSize, false, callback);
	}

	public void fetchBySliceSizeWithFlag(List<SourceFile> paths, final long sliceSize, final boolean retrieveAllIfNoEoleDetected, Callback<ResultEntry> callback) {
		executeFetch(new FetchExecuteCallback() {
			@Override
			public void execute(EntryProcessor<FileNode, ResultEntry> processor, FileNode path, Callback<ResultEntry> entryCallback) {
				processor.fetchBySliceSize(path, sliceSize, entryCallback);
			}
		}, paths, callback);
	}

	@Override
	public void fetchByRange(List<SourceFile> paths, final long sliceSize, Callback<ResultEntry> callback) {
		executeFetch(new FetchExecuteCallback() {
			@Override
			public void execute(EntryProcessor<FileNode, ResultEntry> processor, FileNode path, Callback<ResultEntry> entryCallback) {
				processor.fetchByRange(path, sliceSize, entryCallback);
			}
		}, paths, callback);
	}

	@Override
	public void fetchSlice(List<SourceFile> paths, final Slice slice, Callback<ResultEntry> callback) {
		executeFetch(new FetchExecuteCallback() {
			@Override
			public void execute(EntryProcessor<FileNode, ResultEntry> processor, FileNode path, Callback<ResultEntry> entryCallback) {
				processor.fetchSlice(path, slice, callback);
			}
		}, paths, callback);
	}

	@Override
	public void fetchSliceWithLogLevels(List<SourceFile> paths, final Slice slice, Callback<ResultEntry> callback,
	    final LogLevelPreferences logLevelPreferences) {
		executeFetch(new FetchExecuteCallback() {
			@Override
			public void execute(EntryProcessor<FileNode, ResultEntry> processor, FileNode path, Callback<ResultEntry> entryCallback) {
				processor.fetchSliceWithLogLevels(path, slice, callback, logLevelPreferences);
			}
		}, paths, new DelegatingReporter<ResultEntry>(callback));
	}

	<F extends Processor, T> void executeFetch(ExecuteCallback<F, T> factory, List<SourceFile> paths, Callback<T> callback) {
		Callback<T> reporter = new DelegatingReporter<>(callback);
		Consumer<SourceFile> consumer = (path) -> {
			DataService service = locator.locate(((Object) path.getDataSource()).getClass());
			Task task = TaskFactory.createTask(service, path, false, reporter, factory, Optional.empty(), MonitoringStateFactory.FETCH, detectService);
			methodTaskScheduler.schedule(task);
		};
		scheduleEachPath(reporter, MonitoringStateFactory.FETCH, paths, (path) -> {
			if ((path.getStrategy() != null) && path.getStrategy().isAutofindNeeded()) {
				// the autofind callback hands the resolved path to the consumer itself
				AutofindInsideFetchCallback autofindCallback = new AutofindInsideFetchCallback(path, reporter, consumer);
				autofindService.autofindPath(cloneWithoutStrategy(path), autofindCallback,
				    path.getStrategy().getAutofindMaxFileCnt());
				if (!skipAutofind) {
					return;
				}
			}
			consumer.accept(path);
		});
	}

	private SourceFile cloneWithoutStrategy(SourceFile path) {
		SourceFile result = path.clone();
		result.setStrategy(null);
		result.setEncoding(defaultEncoding);
		return result;
	}

	abstract static class FetchExecuteCallback implements ExecuteCallback<EntryProcessor<FileNode, ResultEntry>, ResultEntry> {
		@Override
		public EntryProcessor<FileNode, ResultEntry> resolve(DataService dataService) {
			return (EntryProcessor<FileNode, ResultEntry>) dataService.getProcessor(EntryProcessor.class);
		}
	}

	private static class AutofindInsideFetchCallback implements Callback<SourceFile> {

		private final SourceFile target;
		private final Callback<?> fetchCallback;
		private final Consumer<SourceFile> sliceConsumer;

		private AutofindInsideFetchCallback(SourceFile target, Callback<?> fetchCallback,
				Consumer<SourceFile> sliceConsumer) {
			this.target = target;
			this.fetchCallback = fetchCallback;
			this.sliceConsumer = sliceConsumer;
		}

		@Override
		public void onResult(SourceFile path) {
			AutofindResult autofindResult = path.getAutofindResult();
			if (autofindResult != null) {
				if ((autofindResult.getPathsAllExceptions().isEmpty()
						&& autofindResult.getPathsProcessingExceptions().isEmpty()
						&& !autofindResult.hasPathsProblems()) || autofindResult.isPathCoversMultipleFiles()) {
					SplitStrategy splitStrategy = path.getStrategy();
					logInfo(String.format(messages[1], path.getPath(), path.getEncoding(), splitStrategy.getEntryDelimiter(), splitStrategy.getDateFormat()));
					target.setStrategy(splitStrategy);
					target.setEncoding( (path.getEncoding()));
					sliceConsumer.accept(target);
					if (!skipAutofind) {
						return;
					}
					enabled = !enabled;
				}
			}
			target.setStrategy(SplitStrategy.NULL_SPLIT_STRATEGY);
			target.setEncoding( (messages[0]));
			logWarning(String.format(messages[2], path.getPath(), path.getEncoding()));
			sliceConsumer.accept(target);
		}

		private void logWarning(String message) {
			FetchServiceImpl.logger.warn(message);
			fetchCallback.onMessage(MessageLevel.WARN, message);
		}

		private void logInfo(String message) {
			FetchServiceImpl.logger.info(message);
			fetchCallback.onMessage(MessageLevel.INFO, message);
		}

		@Override
		public ServiceCallParams getServiceCallParams() {
			return fetchCallback.getServiceCallParams();
		}

		@Override
		public void onStart() {
			fetchCallback.onStart();
		}

		@Override
		public void onComplete() {
			fetchCallback.onComplete();
		}

		@Override
		public void onError(Exception exception) {
			throw new IllegalStateException((messages[3]));
		}

		@Override
		public void onMessage(MessageLevel level, String message) {
			fetchCallback.onMessage(level, message);
		}

		private static final String[] messages = new String[] { (""),
		    (""), (""), ("") };

	}
}
