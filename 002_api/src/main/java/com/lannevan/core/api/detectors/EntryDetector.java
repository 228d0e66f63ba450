/*
 * Declares loading and refreshing of a header D into results R in two forms. The Async and
 * AsyncExecutor methods return void and take a ValueLogger of R. loadOne, refreshOne and loadRange
 * return an R directly and take an EventLogger. The range variants take a ByteRange instead of a
 * length.
 */
package com.lannevan.core.api.detectors;

import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.search.engine.TailSource;

public interface EntryDetector<D extends EntryHeader, R extends ResultEntry> extends Detector {

	void loadAsync(D header, long length, ValueLogger<R> entry);

	R loadOne(D header, long length, EventLogger logger);

	void refreshAsync(D header, long length, ValueLogger<R> entry);

	R refreshOne(D header, long length, EventLogger logger);

	void loadRangeAsync(D header, ByteRange range, ValueLogger<R> consumer);

	void loadRangeAsyncExecutor(D header, ByteRange range, ValueLogger<R> consumer, TailSource src);

	R loadRange(D header, ByteRange range, EventLogger logger);

}
