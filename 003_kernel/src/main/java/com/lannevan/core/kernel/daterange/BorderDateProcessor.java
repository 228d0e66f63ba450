package com.lannevan.core.kernel.daterange;

import com.lannevan.core.api.entry.visitor.ResultEntryVisitor;
import com.lannevan.core.api.util.ResultEntry;

import java.util.Calendar;
import java.util.Date;

/**
 * The Class BorderDateProcessor.
 * 
 * Visits the entries read at one border of a data source and keeps the border date of the date range: the earliest
 * entry date for the lower border, the latest for the upper border. Entries without a date are skipped.
 */
class BorderDateProcessor extends ResultEntryVisitor {

	/**
	 * The border of the date range to find.
	 */
	enum Mode {
		/** Lower border: the earliest date. */
		FROM,
		/** Upper border: the latest date. */
		TO
	}

	/** The mode. */
	private final Mode mode;

	/** The border date found so far. */
	private Date border;

	/** The number of visited entries. */
	private int entryCount;

	/** The number of visited entries with a date. */
	private int datedCount;

	/**
	 * Instantiates a new border date processor.
	 *
	 * @param mode the border to find
	 */
	BorderDateProcessor(Mode mode) {
		this.mode = mode;
	}

	@Override
	public void visitEntry(ResultEntry entry) {
		entryCount++;
		Date date = entry.getDate();
		if (date == null) {
			return;
		}
		datedCount++;
		if (border == null || (mode == Mode.FROM ? date.before(border) : date.after(border))) {
			border = date;
		}
	}

	/**
	 * Gets the border date.
	 *
	 * @return the border date, or null if no visited entry has a date
	 */
	Calendar getDate() {
		if (border == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(border);
		return calendar;
	}

	/**
	 * Describes what was searched, for messages about the search.
	 *
	 * @return the description
	 */
	String getDescription() {
		return String.format("%s date of %d entries, %d with a date", mode == Mode.FROM ? "earliest" : "latest",
				entryCount, datedCount);
	}
}
