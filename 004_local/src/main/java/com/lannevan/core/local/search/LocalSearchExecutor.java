/*
 * Schedules a search of one local file as a chunked read. process builds an entry builder from the
 * file's splitter, the filter, the logger and a log-level identifier from the request. It wires
 * that builder into a forwarder that feeds secondarySink and the callback, then reads the file
 * through a cached reader over the stream source. The resulting task is submitted to primarySink
 * together with a rule chosen from the request. The time frame provider and date format are set
 * through setters and are read each time process runs.
 */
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
import com.lannevan.core.kernel.rules.DenyRule;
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

	/**
	 * Stream source given to every CachedReader this executor creates, one per processed file.
	 */
	private final LocalStreamSource searchDataSource;

	/**
	 * Passed into each optimizer built by process and kept there, so a later setter call only
	 * affects files processed afterwards.
	 */
	private DateDetector<LocalFilePath> timeFrameProvider;

	private String dateFormatSettings;

	public LocalSearchExecutor(LocalStreamSource searchDataSource) {
		this.searchDataSource = searchDataSource;
	}

	/**
	 * Performs the search on the given local file.
	 *
	 * @param path    the file to search
	 * @param context the search clauses
	 */
	@Override
	public void process(LocalFilePath path, Filter context, SearchConfig request,
			ValueLogger<ResultEntry> callback, EventLogger logger) {
		boolean flag = optimizationFlag;
		// The default format holder combines the configured output format with the filter, and the
		// callback receives any warning.
		DateParserUtil.warnIfAmbiguous(path, DateParserUtil.DefaultDateFormatHolder.create(dateFormatSettings, context),
				callback);
		EntryLoader levels = LogLevelIdentifierFactory.create(request);

		EntryBuilder entryBuilder = new EntryBuilder(path,
				SplitFactory.create(path), context, logger, levels);

		// Built anew for each file, so the cached decisions and border times inside the optimizers
		// never carry over between files.
		Rule rule = buildOptimizer(path, context, request, logger, callback);

		ChunkForwarder forwarder = new ChunkForwarder(entryBuilder, secondarySink, callback);
		// Uses the buffer sizes inherited from AbstractReadTask and the callback's context for
		// this one path.
		CachedReader cachedReader = new CachedReader(searchDataSource, bufferSize, this.maxBufferSize,
				path, forwarder, callback.getContext());
		ChunkReadTask runnable = new ChunkReadTask(cachedReader, callback, rule);
		primarySink.submit(runnable);

		if (flag) {
			LocalPath.pathCounter++;
		}
	}

	/**
	 * With time-range optimization enabled, the result is an AnyOfRule over two optimizers, each
	 * made by createTimeFrameOptimizer for the same path; otherwise a DenyRule is returned.
	 */
	private Rule buildOptimizer(LocalFilePath path, Filter context, SearchConfig request,
			EventLogger logger, MessageSink callback) {
		 if (request.isTimeRangeSearchOptimizationEnabled()) {
			 return AnyOfRule.anyOf(new Rule[] {
					 createTimeFrameOptimizer(path, context, logger, callback),
					 createTimeFrameOptimizer(path, context, logger, callback) });
		 } else {
			 return new DenyRule();
		 }
	}

	private Rule createTimeFrameOptimizer(LocalFilePath path, Filter context, EventLogger logger,
			MessageSink callback) {
		// When the path lacks full optimization support, the subclass used returns false from
		// isBeforeTimeFrame, so only the to border of a filter can mark it as outside the file.
		if (path.supportsFullOptimization()) {
			return new LocalSearchTimeFrameOptimizer(path, context, timeFrameProvider, logger, callback);
		} else {
			return new LocalSearchNoFromBorderOptimizer(path, context, timeFrameProvider, logger, callback);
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
