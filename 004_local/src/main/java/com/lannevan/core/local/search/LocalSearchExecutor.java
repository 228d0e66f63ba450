package com.lannevan.core.local.search;

import com.lannevan.core.api.provider.QueryService;
import com.lannevan.core.api.query.SearchContext;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.handler.ResultCallback;
import com.lannevan.core.api.result.handler.SearchOptions;
import com.lannevan.core.api.result.handler.SearchReporter;
import com.lannevan.core.api.request.model.SearchRequest;
import com.lannevan.core.api.settings.SearchSettings;
import com.lannevan.core.kernel.engine.executor.task.SearchRunnable;
import com.lannevan.core.kernel.engine.executor.task.SearchTask;
import com.lannevan.core.kernel.engine.executor.optimizer.CompositeOptimizer;
import com.lannevan.core.kernel.engine.executor.optimizer.SearchOptimizer;
import com.lannevan.core.kernel.engine.executor.SearchExecutorBase;
import com.lannevan.core.kernel.request.SearchRequestContext;
import com.lannevan.core.kernel.request.settings.SearchSettingsFactory;
import com.lannevan.core.kernel.request.format.DateParserUtil;
import com.lannevan.core.kernel.timeframe.SearchTimeFrameFactory;
import com.lannevan.core.local.reader.CachedReader;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.stream.LocalStreamSource;

/**
 * Performs searches on local files.
 */
public class LocalSearchExecutor extends SearchExecutorBase<LocalFilePath, ResultEntry> {

	private final LocalStreamSource searchDataSource;

	private QueryService<LocalFilePath> timeFrameProvider;

	public LocalSearchExecutor(LocalStreamSource searchDataSource) {
		this.searchDataSource = searchDataSource;
	}

	/**
	 * Performs the search on the given local file.
	 *
	 * @param search  the search to execute
	 * @param context the search clauses
	 */
	@Override
	public void executeSearch(LocalFilePath search, SearchContext context, SearchRequest request,
			ResultCallback<ResultEntry> callback, SearchOptions options) {
		boolean flag = optimizationFlag;
		DateParserUtil.setDateFormat(search, DateParserUtil.DefaultDateFormatHolder.of(dateFormatSettings, context),
				callback);
		SearchSettings settings = SearchSettingsFactory.create(request);

		SearchRequestContext searchRequestContext = new SearchRequestContext(search,
				SearchTimeFrameFactory.create(search), context, options, settings);

		SearchOptimizer lsto = buildOptimizer(search, context, request, options, callback);

		SearchTask searchTask = new SearchTask(searchRequestContext, taskSettings, callback);
		CachedReader cachedReader = new CachedReader(searchDataSource, readerCache, this.readerSettings,
				search, searchTask, callback.getExecutionContext());
		SearchRunnable runnable = new SearchRunnable(cachedReader, callback, lsto);
		taskExecutor.submit(runnable);

		if (flag) {
			LocalPath.pathCounter++;
		}
	}

	private SearchOptimizer buildOptimizer(LocalFilePath search, SearchContext context, SearchRequest request,
			SearchOptions options, SearchReporter callback) {
		 if (request.isTimeRangeSearchOptimizationEnabled()) {
			 return CompositeOptimizer.of(new SearchOptimizer[] {
					 createTimeFrameOptimizer(search, context, request, callback),
					 createTimeFrameOptimizer(search, context, options, callback) });
		 } else {
			 return createTimeFrameOptimizer(search, context, request, callback);
		 }
	}

	private SearchOptimizer createTimeFrameOptimizer(LocalFilePath search, SearchContext context, SearchOptions options,
			SearchReporter callback) {
		if (search.supportsFullOptimization()) {
			return new LocalSearchTimeFrameOptimizer(search, context, timeFrameProvider, options, callback);
		} else {
			return new LocalSearchNoFromBorderOptimizer(search, context, timeFrameProvider, options, callback);
		}
	}

	@Override
	public void setTimeFrameProvider(QueryService<LocalFilePath> timeFrameProvider) {
		this.timeFrameProvider = timeFrameProvider;
	}

	public static boolean optimizationFlag;

}
