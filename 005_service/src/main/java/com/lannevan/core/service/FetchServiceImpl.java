/*
 * Reads entry data for a list of paths; each public fetch method only picks which EntryDetector
 * load method runs. executeFetch schedules one task per path under the FETCH monitoring state and
 * reports through a DelegatingReporter. A path whose split strategy asks for autofind is first
 * sent, as a clone without a strategy, to the autofind service. AutofindInsideFetchCallback then
 * writes the outcome back onto the original path and submits it. The shared skipAutofind flag
 * decides whether the path is also submitted straight away.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.detectors.EntryDetector;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.p.FetchService;
import com.lannevan.core.api.results.AutofindResult;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.search.engine.TailSource;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.pipeline.TaskFactory;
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
	public void fetch(List<FileSystemPath2> paths, final long sliceSize, ValueLogger<ResultEntry> callback) {
		// Plain fetch is fetchWithOption with its flag off, which runs loadAsync with the given
		// slice size.
		fetchWithOption(paths, sliceSize, false, callback);
	}

	public void fetchWithOption(List<FileSystemPath2> paths, final long sliceSize, final boolean retrieveAllIfNoEoleDetected, ValueLogger<ResultEntry> callback) {
		executeFetch(new FetchExecuteCallback() {
			@Override
			public void execute(EntryDetector<EntryHeader, ResultEntry> processor, EntryHeader path, ValueLogger<ResultEntry> entryCallback) {
				processor.loadAsync(path, sliceSize, entryCallback);
			}
		}, paths, callback);
	}

	@Override
	public void fetchSized(List<FileSystemPath2> paths, final long sliceSize, ValueLogger<ResultEntry> callback) {
		executeFetch(new FetchExecuteCallback() {
			@Override
			public void execute(EntryDetector<EntryHeader, ResultEntry> processor, EntryHeader path, ValueLogger<ResultEntry> entryCallback) {
				processor.refreshAsync(path, sliceSize, entryCallback);
			}
		}, paths, callback);
	}

	@Override
	public void fetchMode(List<FileSystemPath2> paths, final ByteRange slice, ValueLogger<ResultEntry> callback) {
		executeFetch(new FetchExecuteCallback() {
			@Override
			public void execute(EntryDetector<EntryHeader, ResultEntry> processor, EntryHeader path, ValueLogger<ResultEntry> entryCallback) {
				processor.loadRangeAsync(path, slice, entryCallback);
			}
		}, paths, callback);
	}

	@Override
	public void fetchModeWith(List<FileSystemPath2> paths, final ByteRange slice, ValueLogger<ResultEntry> callback,
	    final TailSource logLevelPreferences) {
		// The callback is wrapped in a DelegatingReporter here and again inside executeFetch, so
		// messages pass through two reporters.
		executeFetch(new FetchExecuteCallback() {
			@Override
			public void execute(EntryDetector<EntryHeader, ResultEntry> processor, EntryHeader path, ValueLogger<ResultEntry> entryCallback) {
				processor.loadRangeAsyncExecutor(path, slice, entryCallback, logLevelPreferences);
			}
		}, paths, new DelegatingReporter<ResultEntry>(callback));
	}

	<F extends Detector, T> void executeFetch(TaskFactory<F, T> factory, List<FileSystemPath2> paths, ValueLogger<T> callback) {
		ValueLogger<T> reporter = new DelegatingReporter<>(callback);
		Consumer<FileSystemPath2> consumer = (path) -> {
			DataService service = locator.dataServiceFor(path.getDataSource().getClass());
			// Built with deduplication off and no post filter, like retrieveDataWithFlag with
			// those defaults, but fixed to the FETCH monitoring state.
			ManagedTask task = com.lannevan.core.kernel.query.TaskFactory.create(service, path, false, reporter, factory, Optional.empty(), MonitoringStateFactory.FETCH, detectService);
			methodTaskScheduler.submit(task);
		};
		scheduleEachPath(reporter, MonitoringStateFactory.FETCH, paths, (path) -> {
			// A null strategy counts as no autofind, so such a path goes straight to the consumer.
			if ((path.getStrategy() != null) && path.getStrategy().isAutofindNeeded()) {
				// the autofind callback hands the resolved path to the consumer itself
				AutofindInsideFetchCallback autofindCallback = new AutofindInsideFetchCallback(path, reporter, consumer);
				autofindService.autofindPath(cloneWithoutStrategy(path), autofindCallback,
				    path.getStrategy().getAutofindMaxFileCnt());
				// With skipAutofind off, only the autofind callback submits the path; with it on,
				// the path is also submitted here at once with its original strategy.
				if (!skipAutofind) {
					return;
				}
			}
			consumer.accept(path);
		});
	}

	/**
	 * Autofind works on this copy, so the caller's path keeps its strategy until the callback
	 * overwrites it; the cast throws ClassCastException if clone returns another FileSystemPath2
	 * type.
	 */
	private FileSystemPath cloneWithoutStrategy(FileSystemPath2 path) {
		FileSystemPath result = (FileSystemPath) path.clone();
		result.setStrategy(null);
		result.setEncoding(defaultEncoding);
		return result;
	}

	/**
	 * Shared detector lookup for every fetch variant: the data service returns its EntryDetector
	 * model, cast unchecked to the entry header and result types.
	 */
	abstract static class FetchExecuteCallback implements TaskFactory<EntryDetector<EntryHeader, ResultEntry>, ResultEntry> {
		@Override
		public EntryDetector<EntryHeader, ResultEntry> create(DataService dataService) {
			return (EntryDetector<EntryHeader, ResultEntry>) dataService.getModel(EntryDetector.class);
		}
	}

	/**
	 * Receives the autofind outcome for one path and, in every branch, hands target rather than
	 * the autofind path to the consumer, so the caller's own path object is what gets fetched.
	 */
	private static class AutofindInsideFetchCallback implements ValueLogger<FileSystemPath> {

		private final FileSystemPath2 target;
		private final ValueLogger<?> fetchCallback;
		private final Consumer<FileSystemPath2> sliceConsumer;

		private AutofindInsideFetchCallback(FileSystemPath2 target, ValueLogger<?> fetchCallback,
				Consumer<FileSystemPath2> sliceConsumer) {
			this.target = target;
			this.fetchCallback = fetchCallback;
			this.sliceConsumer = sliceConsumer;
		}

		@Override
		public void accept(FileSystemPath path) {
			AutofindResult autofindResult = path.getAutofindResult();
			if (autofindResult != null) {
				// Accepted when there are no exceptions and no path problems; a result covering
				// several files is accepted even with problems.
				if ((autofindResult.getPathsAllExceptions().isEmpty()
						&& autofindResult.getPathsProcessingExceptions().isEmpty()
						&& !autofindResult.hasPathsProblems()) || autofindResult.isPathCoversMultipleFiles()) {
					SplitStrategy splitStrategy = path.getStrategy();
					logInfo(String.format(messages[1], path.getPath(), path.getEncoding(), splitStrategy.getEntryDelimiter(), splitStrategy.getDateFormat()));
					// Copying onto target mutates the path object that came in the caller's list.
					target.setStrategy(splitStrategy);
					target.setEncoding( (path.getEncoding()));
					sliceConsumer.accept(target);
					if (!skipAutofind) {
						return;
					}
					// With skipAutofind on, control falls through to the fallback, so target is
					// handed over a second time, now with the null split strategy.
					enabled = !enabled;
				}
			}
			// Fallback for a missing or failed result: the path is still fetched, with the null
			// split strategy and messages[0] as its encoding, and a warning is logged.
			target.setStrategy(SplitStrategy.NULL_SPLIT_STRATEGY);
			target.setEncoding( (messages[0]));
			logWarning(String.format(messages[2], path.getPath(), path.getEncoding()));
			sliceConsumer.accept(target);
		}

		/**
		 * Messages go both to the class logger and to the fetch callback, so the fetch caller sees
		 * them too.
		 */
		private void logWarning(String message) {
			FetchServiceImpl.logger.warn(message);
			fetchCallback.log(Severity.WARN, message);
		}

		private void logInfo(String message) {
			FetchServiceImpl.logger.info(message);
			fetchCallback.log(Severity.INFO, message);
		}

		@Override
		public FlaggedDescriptor getContext() {
			return fetchCallback.getContext();
		}

		@Override
		public void flush() {
			fetchCallback.flush();
		}

		@Override
		public void close() {
			fetchCallback.close();
		}

		/**
		 * Errors are not forwarded to the fetch callback; the caller of error gets an
		 * IllegalStateException instead.
		 */
		@Override
		public void error(Exception exception) {
			throw new IllegalStateException((messages[3]));
		}

		@Override
		public void log(Severity level, String message) {
			fetchCallback.log(level, message);
		}

		private static final String[] messages = new String[] { (""),
		    (""), (""), ("") };

	}
}
