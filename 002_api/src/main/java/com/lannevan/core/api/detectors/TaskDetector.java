/*
 * update takes a path P, a FlaggedDescriptor and a TailLsResult, and returns a TailLsResult. Two
 * void handlers each take a header D, a TailConfig, a ValueLogger of R, an EventLogger and a
 * TailTaskState. handleWithConfig also takes a Filter.
 */
package com.lannevan.core.api.detectors;

import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.TailLsResult;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.search.engine.TailConfig;

public interface TaskDetector<D extends EntryHeader, R extends ResultEntry, P extends FileSystemPath2> extends Detector {

	TailLsResult update(P path, FlaggedDescriptor contentType, TailLsResult entriesCache);

	void handle(D entry, TailConfig config, ValueLogger<R> consumer, EventLogger logger, TailTaskState taskState);

	void handleWithConfig(D entry, Filter filter, TailConfig config, ValueLogger<R> consumer, EventLogger logger, TailTaskState taskState);

}
