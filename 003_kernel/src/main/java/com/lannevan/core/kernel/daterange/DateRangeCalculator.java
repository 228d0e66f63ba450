package com.lannevan.core.kernel.daterange;

import com.lannevan.core.api.model.TailTask;
import com.lannevan.core.api.query.QueryExecutor;
import com.lannevan.core.api.query.RangeCalculator;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.feedback.DataSourceGuard;

import java.util.Calendar;

/**
 * The Class DateRangeCalculator.
 * 
 * Implements main logic for calculating border dates of date range
 *
 * @param <D> must be subtype of TailTask
 */
public class DateRangeCalculator<D extends TailTask> implements RangeCalculator<D> {

	/** The source. */
	private QueryExecutor<D, ResultEntry> source;

	/**
	 * Sets the source.
	 *
	 * @param source the new source
	 */
	public void setSource(QueryExecutor<D, ResultEntry> source) {
		this.source = source;
	}

	/**
	 * Returns lower front date of date range 
	 * @param item	Tail task
	 * @param dsGuard	interface to underlying data source
	 * @return calendar instance containing time in milliseconds
	 */
	public Calendar computeFrom(D item, DataSourceGuard dsGuard) {
		DateRangeQuery<D> query = new DateRangeQuery<>(source, item, dsGuard);
		ResultEntry result = query.queryFrom();
		return query.extractDate(result);
	}

	/**
	 * Returns upper front date of date range 
	 * @param item	Tail task
	 * @param dsGuard	interface to underlying data source
	 * @return calendar instance containing time in milliseconds
	 */
	public Calendar computeTo(D item, DataSourceGuard dsGuard) {
		DateRangeQuery<D> query = new DateRangeQuery<>(source, item, dsGuard);
		ResultEntry result = query.queryTo();
		return query.extractDate(result);
	}

}
