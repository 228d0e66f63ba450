package com.lannevan.core.shell.search;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.h.b.HasAbsoluteFilter;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.datepattern.PatternBuilder;
import com.lannevan.core.api.datepattern.DatePattern;
import com.lannevan.core.api.datepattern.DatePatternFormatBuilder;
import com.lannevan.core.api.datepattern.DatePatternSymbol;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.expansion.AwkRegexTranslator;
import com.lannevan.core.shell.scripts.ShellScriptLoader;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes the date settings of the shell search script: date format, month,
 * day-period and era names, the log file date, the filter date ranges and
 * flags.
 */
class DateScriptBuilder {

	/** Encoded text used by this class, decoded at class initialization. */
	private static final String[] strings = new String[] {decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode("")};

	private static final String[] defaultMonths = new String[] {decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode("")};

	private final String scriptTemplate;
	private final ShellDataSource dataSource;

	/** The configuration under construction; set during {@link #build}. */
	private StringBuilder output;

	public DateScriptBuilder(final ShellScriptLoader scriptLoader,
			final ShellDataSource dataSource) {
		scriptTemplate = scriptLoader.getScript(strings[13]);
		this.dataSource = dataSource;
	}

	/** Reverses the XOR applied to the string literals of this class. */
	private static String decode(final String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 67;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 33;
				break;
			case 3:
				key = 68;
				break;
			default:
				key = 116;
				break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}

	private void append(final String token) {
		output.append(token);
	}

	private void appendNewline() {
		append("\n");
	}

	private void appendLine(final String s) {
		append(s);
		appendNewline();
	}

	private void appendLowerCased(final String[] items) {
		if (items.length > 0) {
			int max = items.length - 1;
			if (items[max].isEmpty()) {
				max--;
			}

			for (int i = 0; i < max; i++) {
				append(items[i].toLowerCase());
				append(strings[14]);
			}

			append(items[max].toLowerCase());
		} // Otherwise output empty line.

		appendNewline();
	}

	/**
	 * Obtains date format symbols.
	 *
	 * @param splitStrategy
	 *            the split strategy to obtain the format symbols for.
	 */
	private DateFormatSymbols getFormatSymbols(
			final SplitStrategy splitStrategy) {
		String format = PatternBuilder.toParsePattern(splitStrategy.getDateFormat());
		Locale locale = splitStrategy.getDateLocale();
		SimpleDateFormat simpleDateFormat = locale == null
				? new SimpleDateFormat(format)
				: new SimpleDateFormat(format, locale);
		if (simpleDateFormat.getCalendar().getClass() != GregorianCalendar.class
				&& splitStrategy.getDateLocale() != null) {
			throw new ApiException(
					String.format(strings[0], format, splitStrategy.getDateLocale()));
		}

		return simpleDateFormat.getDateFormatSymbols();
	}

	private void appendCalendarFields(final Calendar calendar) {
		int[] fieldIndices = new int[] {Calendar.YEAR, Calendar.MONTH,
				Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
				Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
		for (int j : fieldIndices) {
			int index = j;
			int value = calendar.get(index);
			if (index == Calendar.MONTH) {
				// Built-in Java months are zero-based.
				value++;
			}

			append(Integer.toString(value));
			append(strings[8]);
		}

		// Time zone offset in minutes, including DST. It must be a multiple
		// of one minute.
		int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
		TimeZone timeZone = calendar.getTimeZone();
		if (timeZone.useDaylightTime() && timeZone.inDaylightTime(calendar.getTime())) {
			zoneOffset += timeZone.getDSTSavings();
		}

		if (zoneOffset % 60000 != 0) {
			throw new ApiException(strings[9] + zoneOffset);
		}

		int offsetMinutes = zoneOffset / 1000 / 60;
		append(Integer.toString(offsetMinutes));
	}

	private Calendar shiftCalendar(final Calendar calendar) {
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTimeInMillis(
				calendar.getTimeInMillis() + dataSource.getEffectiveDateDifference());
		return newCalendar;
	}

	private void appendFilterRange(final HasAbsoluteFilter filter) {
		Calendar initializedFromBorder = filter.getAbsoluteFilter()
				.getInitializedFromBorder();
		Calendar initializedToBorder = filter.getAbsoluteFilter()
				.getInitializedToBorder();
		if (initializedFromBorder == null && initializedToBorder == null) {
			throw new IllegalArgumentException(strings[1]);
		}

		if (initializedFromBorder != null) {
			Calendar fromCalendar = shiftCalendar(initializedFromBorder);
			appendCalendarFields(fromCalendar);
		}

		append(strings[2]);

		if (initializedToBorder != null) {
			Calendar toCalendar = shiftCalendar(initializedToBorder);
			appendCalendarFields(toCalendar);
		}
	}

	private void appendFilters(final List<HasAbsoluteFilter> filters) {
		if (filters.isEmpty()) {
			throw new IllegalArgumentException(strings[6]);
		}

		appendLine(Integer.toString(filters.size()));

		// All, except the last one.
		for (int i = 0; i < filters.size() - 1; i++) {
			appendFilterRange(filters.get(i));
			append(strings[4]);
		}

		// The last one.
		appendFilterRange(filters.get(filters.size() - 1));
		appendNewline();
		HasAbsoluteFilter firstFilter = filters.get(0);
		if (firstFilter.getAbsoluteFilter().getInitializedFromBorder() != null) {
			append(strings[7]);
		}

		appendNewline();
		if (firstFilter.getAbsoluteFilter().getInitializedToBorder() != null) {
			append(strings[5]);
		}

		appendNewline();
	}

	private String localizeToken(final String token,
			final DatePattern datePatternInfo, final Locale locale) {
		if (datePatternInfo.containsSymbol(DatePatternSymbol.z)) {
			// Fill in the locale-specific time zone part.
			return token.replace(strings[10], PatternBuilder.build(DatePatternSymbol.z.name(), locale));
		}

		return token;
	}

	private String buildRegexPattern(SplitStrategy splitStrategy,
			DatePattern datePatternInfo,
			DetectionResult.AwkNonAsciiMatching nonAsciiMatching) {
		String regexValue = AwkRegexTranslator.translate(
				splitStrategy.getDateRegex(), nonAsciiMatching);

		String editedTemplate = scriptTemplate.replace(strings[3], regexValue);
		return localizeToken(editedTemplate, datePatternInfo, splitStrategy.getDateLocale());
	}

	private void appendMonthNames(final SplitStrategy splitStrategy,
			final DatePattern datePatternInfo) {
		if (datePatternInfo.containsSymbol(DatePatternSymbol.MMM)) {
			DateFormatSymbols formatSymbols = getFormatSymbols(splitStrategy);
			String[] shortMonthNames = formatSymbols.getShortMonths();
			String[] monthNames = normalizeMonthNames(formatSymbols.getMonths());
			appendLowerCased(monthNames);
			appendLowerCased(shortMonthNames);
		} else {
			appendLine("");
			appendLine("");
		}
	}

	private String[] normalizeMonthNames(final String[] array) {
		String[] names = array;
		if (names[0].equalsIgnoreCase(strings[11])) {
			// Fall back to the default month names.
			names = defaultMonths;
		}

		return names;
	}

	private void appendAmPm(final SplitStrategy splitStrategy,
			final DatePattern datePatternInfo) {
		if (datePatternInfo.containsSymbol(DatePatternSymbol.aaa)) {
			String[] amPmStrings = getFormatSymbols(splitStrategy).getAmPmStrings();
			appendLowerCased(amPmStrings);
		} else {
			appendLine("");
		}
	}

	private void appendEras(final SplitStrategy splitStrategy,
			final DatePattern datePatternInfo) {
		if (datePatternInfo.containsSymbol(DatePatternSymbol.G)) {
			String[] eras = getFormatSymbols(splitStrategy).getEras();
			appendLowerCased(eras);
		} else {
			appendLine("");
		}
	}

	private void appendDate(final ShellPath2 logFile) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(logFile.getTimestamp()));
		append(Integer.toString(cal.get(Calendar.YEAR)));
		append(strings[16]);
		// Built-in Java months are zero-based.
		append(Integer.toString(cal.get(Calendar.MONTH) + 1));
		append(strings[15]);
		append(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
		appendNewline();
	}

	private void appendOptionalFlag(final boolean isAfter) {
		if (isAfter) {
			append(strings[12]);
		}

		appendNewline();
	}

	private void appendSixMarker() {
		append(Integer.toString(6));
		appendNewline();
	}

	/**
	 * Build search date settings in a script format and fill in the date
	 * regex of the script template.
	 *
	 * @param outputFormat
	 *            a {@link StringBuilder} instance to append to.
	 * @param filters
	 *            all generated filters for the current log file.
	 * @param splitStrategy
	 *            the current split strategy.
	 * @param logFile
	 *            the current log file to split using the split strategy.
	 * @param isAfter
	 *            whether the flag line is set.
	 * @return the script template with the date regex filled in.
	 */
	String build(final StringBuilder outputFormat,
			final List<HasAbsoluteFilter> filters,
			final SplitStrategy splitStrategy,
			final ShellPath2 logFile,
			final boolean isAfter) {
		output = outputFormat;
		String dateFormat = PatternBuilder.toParsePattern(splitStrategy.getDateFormat());
		DatePattern datePatternInfo =
				DatePatternFormatBuilder.parseCached(dateFormat);
		String regex = buildRegexPattern(splitStrategy, datePatternInfo,
				logFile.getDataSource().getDetectionResult().awkNonAsciiMatching);

		appendLine(dateFormat);
		appendMonthNames(splitStrategy, datePatternInfo);
		appendAmPm(splitStrategy, datePatternInfo);
		appendEras(splitStrategy, datePatternInfo);
		appendDate(logFile);
		appendFilters(filters);
		appendOptionalFlag(isAfter);
		appendSixMarker();
		return regex;
	}
}
