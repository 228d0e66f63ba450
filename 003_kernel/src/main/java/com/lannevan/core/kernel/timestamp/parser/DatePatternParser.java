/*
 * Finds the first timestamp in a log entry's text and turns it into a Revision. The constructor
 * validates the split strategy's date regex and date format, then caches the compiled regex, the
 * parsed format and flags for the parts the format leaves out. findRevision runs the regex and
 * rewrites the match as the format's time and two-digit-year symbols require. It then parses the
 * text strictly, copies any missing year, month or day from the header's timestamp, and subtracts
 * the data source's date difference. When nothing matches or parsing fails, it returns a Revision
 * with both values null, and a parse failure is reported to the optional logger.
 */
package com.lannevan.core.kernel.timestamp.parser;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.lookup.RevisionLookup;
import com.lannevan.core.api.lookup.Revision;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.datepattern.DatePatternFormatBuilder;
import com.lannevan.core.api.datepattern.DatePattern;
import com.lannevan.core.api.datepattern.PatternBuilder;
import com.lannevan.core.api.datepattern.DatePatternSymbol;
import com.lannevan.core.api.datepattern.MatchRewriter;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.kernel.task.AbstractTask;
import com.lannevan.core.kernel.util.PatternCache;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class DatePatternParser implements RevisionLookup {

	/**
	 * Decoded once at class load by this class's own unmask.
	 */
	private final static String defaultText;
	public final static String defaultPattern;
	public final static String defaultRegex;

	private final String dateFormat;
	/**
	 * Each is true when dateFormat has no 'y', 'M' or 'd' respectively, which means that part is
	 * taken from the reference timestamp; hasDateParts is true if any of them is.
	 */
	private final boolean hasYear;
	private final boolean hasMonth;
	private final boolean hasDay;
	private final boolean hasDateParts;
	private final DatePattern formatter;
	private final Locale locale;
	private final Pattern pattern;
	private final Optional<EventLogger> listener;
	/**
	 * Supplies the task name for messages, the reference timestamp and the data source whose date
	 * difference is subtracted.
	 */
	private final EntryHeader settings;

	private static final String[] MESSAGES;

	static {
		defaultRegex = unmask("");
		defaultPattern = unmask("");
		defaultText = unmask("");
		final String[] messages = new String[4];
		messages[0] = unmask("");
		messages[1] = unmask("");
		messages[2] = unmask("");
		messages[3] = unmask("");
		MESSAGES = messages;
	}

	/**
	 * Both public constructors take the split strategy from the header, so a header without one
	 * fails with NullPointerException inside validate.
	 */
	public DatePatternParser(final EntryHeader taskAdapter) {
		this(taskAdapter, taskAdapter.getSplitStrategy(), Optional.<EventLogger> empty());

	}

	public DatePatternParser(final EntryHeader taskAdapter, final Optional<EventLogger> taskListener) {
		this(taskAdapter, taskAdapter.getSplitStrategy(), taskListener);
	}
	
	
	/**
	 * validate runs before any field is set, so a blank regex or format throws
	 * IllegalArgumentException before the format is parsed or the regex compiled.
	 */
	private DatePatternParser(final EntryHeader taskAdapter, final SplitStrategy strategyAdapter, final Optional<EventLogger> taskListener) {
		validate(strategyAdapter);

		this.settings = taskAdapter;
		this.dateFormat = strategyAdapter.getDateFormat();
		this.formatter = DatePatternFormatBuilder.parseCached(dateFormat);
		this.locale = strategyAdapter.getDateLocale();
		this.pattern = PatternCache.compile(strategyAdapter.getDateRegex());
		this.listener = taskListener;
		this.hasYear = DateParserUtil.hasYear(dateFormat);
		this.hasMonth = DateParserUtil.hasMonth(dateFormat);
		this.hasDay = DateParserUtil.hasDay(dateFormat);
		this.hasDateParts = hasYear || hasMonth || hasDay;

	}

	private void validate(final SplitStrategy strategyAdapter) {
		Preconditions.checkArgument( StringUtils.isNotBlank(strategyAdapter.getDateRegex()));
		Preconditions.checkArgument( StringUtils.isNotBlank(strategyAdapter.getDateFormat()));
	}

	/**
	 * find() takes the first match anywhere in the text rather than requiring the whole text to
	 * match. The returned Revision carries the adjusted date and the original matched text, not
	 * the rewritten text that was parsed.
	 */
	@Override
	public Revision findRevision(final String logEntryText){
		// Captured at entry; when it was set, AbstractTask.toggled is inverted, and this happens
		// only on the no-date path.
		final boolean toggledAtStart = DateParserUtil.toggled;
		final Matcher matcher = pattern.matcher(logEntryText);
		if (matcher.find()){
			final String matchedText = extractMatch(matcher);
			final Date parsedDate = parseDate(matchedText);
			if (parsedDate != null) {
				final String matchedString = matcher.group();
				final Date fixedDate = applyReferenceFields(parsedDate);
				final Date dateWithOffset = applyOffset(fixedDate);
				return new Revision(dateWithOffset, matchedString);
			}
		}
		// no date found or the date could not be parsed
		final Revision noDate = new Revision(null, null);
		if (toggledAtStart)
			AbstractTask.toggled = !AbstractTask.toggled;
		return noDate;
	}

	/**
	 * A format containing symbol i goes through processTwoDigitYearMatch. Otherwise, a format with
	 * a time symbol has its match rewritten by MatchRewriter on group 0, and any other format uses
	 * the match unchanged.
	 */
	private String extractMatch(final Matcher matcher) {
		final String matched = matcher.group();
		if (formatter.containsSymbol(DatePatternSymbol.i))
			return processTwoDigitYearMatch(matched, matcher);
		else{
			if (formatter.hasTimeSymbol()){
				final MatchRewriter timeZoneMatch = new MatchRewriter(matcher, 0);
				return timeZoneMatch.rewrite();
			}
			return matched;
		}
	}

	private String processTwoDigitYearMatch(final String matched, final Matcher matcher) {
		final String rewritten;
		// Here MatchRewriter is given group 1 instead of group 0.
		if (formatter.hasTimeSymbol()){
			final MatchRewriter timeZoneMatch = new MatchRewriter(matcher, 1);
			rewritten = timeZoneMatch.rewrite();
		}else{
			rewritten = matched;
		}
		// The regex must define group 1, and the group must take part in the match: a missing
		// group throws IndexOutOfBoundsException, and a group that did not match gives start -1
		// and a negative offset. Offsets are relative to the match start, so a match at 10 with
		// group 1 at 16 to 18 gives 6 to 8. They are applied unchanged to the rewritten text.
		final int twoDigitYearStart = matcher.start(1) - matcher.start();
		final int twoDigitYearEnd = matcher.end(1) - matcher.start();
		final StringBuilder sb = new StringBuilder(rewritten);
		return sb.replace(twoDigitYearStart, twoDigitYearEnd, "").toString();
	}


	/**
	 * The parse pattern comes from PatternBuilder.toParsePattern rather than from dateFormat
	 * directly. A null result, from either a failure or a null locale, makes findRevision return
	 * the empty Revision.
	 */
	private Date parseDate(String legalDateString) {
		try {
			return DateParserUtil.parseStrict(legalDateString, PatternBuilder.toParsePattern(dateFormat), locale);
		}catch(ParseException exception){
			reportParseFailure(legalDateString, exception);
			return null;
		}
	}


	/**
	 * Nothing is reported without a logger. With one, a debug entry holding two formatted texts is
	 * followed by an error entry that carries the exception.
	 */
	private void reportParseFailure(final String legalDateString, final ParseException exception) {
		if (listener.isPresent()){
			final String message = buildErrorMessage(MESSAGES[2], legalDateString);
			final String detail = buildErrorMessage(MESSAGES[1], legalDateString);
			listener.get().debug(message, detail);
			final String extra = buildDetailMessage(legalDateString);
			listener.get().error(exception, extra);
		}
	}

	/**
	 * MESSAGES[0] is appended to the given fragment before formatting, and the combined format
	 * receives the task name, matched text, date format and locale, in that order.
	 */
	private String buildErrorMessage(final String message, final String legalDateString) {
		return String.format(message+MESSAGES[0], settings.getName(), legalDateString, dateFormat, locale);
	}

	private String buildDetailMessage(final String legalDateString) {
		return String.format(MESSAGES[3], legalDateString, dateFormat, locale);
	}
	
	




	/**
	 * With no missing parts, the parsed date is returned as is and no daylight adjustment runs.
	 * Example: format "HH:mm" sets all three flags, so a parsed 14:05 takes its year, month and
	 * day from the header timestamp, both calendars using the default time zone. Fields are set in
	 * year, month, day order, and the daylight step follows only for formats with a time symbol.
	 */
	private Date applyReferenceFields(final Date parsedDate){
		if (hasDateParts) {
			Calendar refCal = Calendar.getInstance();
			refCal.setTime(new Date(settings.getTimestamp()));

			Calendar cal = Calendar.getInstance();
			cal.setTime(parsedDate);
			if (hasYear)
				cal.set(Calendar.YEAR, refCal.get(Calendar.YEAR));
			if (hasMonth)
				cal.set(Calendar.MONTH, refCal.get(Calendar.MONTH));
			if (hasDay)
				cal.set(Calendar.DAY_OF_MONTH, refCal.get(Calendar.DAY_OF_MONTH));
			if (formatter.hasTimeSymbol())
				removeDaylightShift(cal);

			return cal.getTime();
		}else
			return parsedDate;
	}




	/**
	 * A positive difference moves the date earlier; 5000 ms gives a time five seconds before the
	 * fixed date.
	 */
	private Date applyOffset(final Date fixedDate) {
		return new Date(fixedDate.getTime() - settings.getDataSource().getEffectiveDateDifference());
	}

	/**
	 * Runs only when the zone uses daylight time and the calendar's current time falls within it.
	 * The savings are then added, so 3600000 ms moves 14:05 to 15:05.
	 */
	private void removeDaylightShift(final Calendar calendar) {
		final TimeZone timeZone = calendar.getTimeZone();
		if (timeZone.useDaylightTime() && timeZone.inDaylightTime( calendar.getTime() ) ) {
			long toCheckDate = calendar.getTime().getTime();
			long utcTime = toCheckDate + timeZone.getDSTSavings();
			calendar.setTime(new Date(utcTime));
		}
	}



	// Stored strings are XOR-masked with a five-value key.
	private static String unmask(final String masked) {
		// Same XOR scheme as in DateParserUtil, but with this class's key from maskAt.
		final char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ maskAt(i));
		return new String(chars).intern();
	}

	/**
	 * Index 9 gives 9 % 5 = 4, which falls through to the default value 87.
	 */
	private static int maskAt(final int index) {
		switch (index % 5) {
			case 0: return 21;
			case 1: return 4;
			case 2: return 89;
			case 3: return 45;
			default: return 87;
		}
	}

}
