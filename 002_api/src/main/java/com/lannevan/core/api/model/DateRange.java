/*
 * Couples a start and end Calendar with their DataSource; no order between start and end is
 * checked.
 */
package com.lannevan.core.api.model;

import java.util.Calendar;

public class DateRange {

	private final Calendar start;
	private final Calendar end;
	private final DataSource source;

	public DateRange(DataSource source, Calendar start, Calendar end) {
		this.source = source;
		this.start = start;
		this.end = end;
	}

	public Calendar getStart() {
		return start;
	}

	public Calendar getEnd() {
		return end;
	}

	public DataSource getSource() {
		return source;
	}
}
