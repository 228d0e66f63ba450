/*
 * Declares one void method that takes a header D, a Filter and a SearchConfig, together with a
 * ValueLogger of result type R and an EventLogger.
 */
package com.lannevan.core.api.detectors;

import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.search.engine.SearchConfig;

public interface RunDetector<D extends EntryHeader, R extends ResultEntry> extends Detector {

	void process(D header, Filter filter, SearchConfig config, ValueLogger<R> consumer, EventLogger log);

}
