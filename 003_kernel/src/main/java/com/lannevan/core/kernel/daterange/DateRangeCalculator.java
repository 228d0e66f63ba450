package com.lannevan.core.kernel.daterange;

import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.detectors.EntryDetector;
import com.lannevan.core.api.detectors.DateDetector;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.EventLogger;

import java.util.Calendar;

/**
 * The Class DateRangeCalculator.
 * 
 * Implements main logic for calculating border dates of date range
 *
 * @param <D> must be subtype of TailTask
 */
public class DateRangeCalculator<D extends EntryHeader> implements DateDetector<D> {

	/** The source. */
	private EntryDetector<D, ResultEntry> source;

	/**
	 * Sets the source.
	 *
	 * @param source the new source
	 */
	public void setSource(EntryDetector<D, ResultEntry> source) {
		this.source = source;
	}

	/**
	 * Returns lower front date of date range 
	 * @param item	Tail task
	 * @param logger	receives the events of the reads
	 * @return calendar instance containing time in milliseconds
	 */
	public Calendar computeStart(D item, EventLogger logger) {
		DateRangeQuery<D> query = new DateRangeQuery<>(source, item, logger);
		ResultEntry result = query.queryFrom();
		return query.extractDate(result);
	}

	/**
	 * Returns upper front date of date range 
	 * @param item	Tail task
	 * @param logger	receives the events of the reads
	 * @return calendar instance containing time in milliseconds
	 */
	public Calendar computeEnd(D item, EventLogger logger) {
		DateRangeQuery<D> query = new DateRangeQuery<>(source, item, logger);
		ResultEntry result = query.queryTo();
		return query.extractDate(result);
	}

}
