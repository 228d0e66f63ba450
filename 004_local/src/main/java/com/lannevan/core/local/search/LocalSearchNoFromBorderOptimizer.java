package com.lannevan.core.local.search;

import com.lannevan.core.api.query.filter.TimeFrameFilter;
import com.lannevan.core.api.query.SearchContext;
import com.lannevan.core.api.provider.QueryService;
import com.lannevan.core.api.result.handler.SearchOptions;
import com.lannevan.core.api.result.handler.SearchReporter;
import com.lannevan.core.local.file.LocalFilePath;

/**
 * Time frame optimizer that never skips the search based on the from border of
 * the filter.
 */
class LocalSearchNoFromBorderOptimizer extends LocalSearchTimeFrameOptimizer {

	LocalSearchNoFromBorderOptimizer(LocalFilePath search, SearchContext context,
			QueryService<LocalFilePath> timeFrameProvider, SearchOptions options, SearchReporter reporter) {
		super(search, context, timeFrameProvider, options, reporter);
	}

	@Override
	protected boolean isBeforeTimeFrame(TimeFrameFilter clause) {
		return false;
	}

}
