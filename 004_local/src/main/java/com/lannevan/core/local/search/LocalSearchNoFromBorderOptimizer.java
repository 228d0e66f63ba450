package com.lannevan.core.local.search;

import com.lannevan.core.api.h.b.TimeFrameFilter;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.detectors.DateDetector;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.MessageSink;
import com.lannevan.core.local.file.LocalFilePath;

/**
 * Time frame optimizer that never skips the search based on the from border of
 * the filter.
 */
class LocalSearchNoFromBorderOptimizer extends LocalSearchTimeFrameOptimizer {

	LocalSearchNoFromBorderOptimizer(LocalFilePath search, Filter context,
			DateDetector<LocalFilePath> timeFrameProvider, EventLogger options, MessageSink reporter) {
		super(search, context, timeFrameProvider, options, reporter);
	}

	@Override
	protected boolean isBeforeTimeFrame(TimeFrameFilter clause) {
		return false;
	}

}
