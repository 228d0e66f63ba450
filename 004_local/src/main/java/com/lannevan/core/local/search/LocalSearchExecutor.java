package com.lannevan.core.local.search;

import com.lannevan.core.api.detectors.DateDetector;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.MessageSink;
import com.lannevan.core.api.search.engine.SearchConfig;
import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.kernel.pipeline.read.chunk.ChunkReadTask;
import com.lannevan.core.kernel.pipeline.read.chunk.ChunkForwarder;
import com.lannevan.core.kernel.rules.AnyOfRule;
import com.lannevan.core.kernel.rules.Rule;
import com.lannevan.core.kernel.pipeline.read.AbstractReadTask;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.loglevel.LogLevelIdentifierFactory;
import com.lannevan.core.kernel.timestamp.parser.DateParserUtil;
import com.lannevan.core.kernel.split.SplitFactory;
import com.lannevan.core.local.reader.CachedReader;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.stream.LocalStreamSource;

/**
 * Performs searches on local files.
 */
public class LocalSearchExecutor extends AbstractReadTask<LocalFilePath, ResultEntry> {

	private final LocalStreamSource searchDataSource;

	private DateDetector<LocalFilePath> timeFrameProvider;

	private String dateFormatSettings;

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
	public void process(LocalFilePath search, Filter context, SearchConfig request,
			ValueLogger<ResultEntry> callback, EventLogger options) {
		boolean flag = optimizationFlag;
		DateParserUtil.warnIfAmbiguous(search, DateParserUtil.DefaultDateFormatHolder.create(dateFormatSettings, context),
				callback);
		EntryLoader settings = LogLevelIdentifierFactory.create(request);

		EntryBuilder searchRequestContext = new EntryBuilder(search,
				SplitFactory.create(search), context, options, settings);

		Rule lsto = buildOptimizer(search, context, request, options, callback);

		ChunkForwarder searchTask = new ChunkForwarder(searchRequestContext, secondarySink, callback);
		CachedReader cachedReader = new CachedReader(searchDataSource, bufferSize, this.maxBufferSize,
				search, searchTask, callback.getContext());
		ChunkReadTask runnable = new ChunkReadTask(cachedReader, callback, lsto);
		primarySink.submit(runnable);

		if (flag) {
			LocalPath.pathCounter++;
		}
	}

	private Rule buildOptimizer(LocalFilePath search, Filter context, SearchConfig request,
			EventLogger options, MessageSink callback) {
		 if (request.isTimeRangeSearchOptimizationEnabled()) {
			 return AnyOfRule.anyOf(new Rule[] {
					 createTimeFrameOptimizer(search, context, options, callback),
					 createTimeFrameOptimizer(search, context, options, callback) });
		 } else {
			 return createTimeFrameOptimizer(search, context, options, callback);
		 }
	}

	private Rule createTimeFrameOptimizer(LocalFilePath search, Filter context, EventLogger options,
			MessageSink callback) {
		if (search.supportsFullOptimization()) {
			return new LocalSearchTimeFrameOptimizer(search, context, timeFrameProvider, options, callback);
		} else {
			return new LocalSearchNoFromBorderOptimizer(search, context, timeFrameProvider, options, callback);
		}
	}

	public void setTimeFrameProvider(DateDetector<LocalFilePath> timeFrameProvider) {
		this.timeFrameProvider = timeFrameProvider;
	}

	public void setDefaultDateTimeOutputFormat(String dateFormatSettings) {
		this.dateFormatSettings = dateFormatSettings;
	}

	public static boolean optimizationFlag;

}
