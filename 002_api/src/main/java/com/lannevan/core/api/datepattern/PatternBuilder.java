package com.lannevan.core.api.datepattern;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Turns a date pattern into the regular expression that finds text formatted with it, and into a pattern that
 * {@link java.text.SimpleDateFormat} can parse.
 * <p>
 * A pattern is read as {@link java.text.SimpleDateFormat} reads it: text in single quotes is literal, two single
 * quotes stand for one, and a run of the same keyword letter is one field (XXX is one ISO 8601 zone). The regex
 * captures only the {@link DatePatternSymbol#i} fields, whose text is left out before parsing (see
 * {@link #toParsePattern(String)}); every other group is non-capturing, so {@link MatchRewriter} finds fewer
 * groups than it rewrites and leaves the match as it is.
 */
public final class PatternBuilder {

	private static final String QUOTE = "'";

	/**
	 * Time zone names of each locale as regex alternatives; the JDK is slow to list them.
	 */
	private static final Map<Locale, String> zoneNames = new ConcurrentHashMap<>();

	private PatternBuilder() {
	}

	// -----------------------------------------------------------------------
	/**
	 * Builds the regex that matches text formatted with the given pattern.
	 * 
	 * @param datePattern
	 *            date pattern, parsed by {@link DatePatternFormatBuilder#parseCached(String)}
	 * @param locale
	 *            locale of the month, weekday, am/pm, era and time zone names
	 * @return the regex
	 */
	public static String build(String datePattern, Locale locale) {
		return build(DatePatternFormatBuilder.parseCached(datePattern), locale);
	}

	/**
	 * Builds the regex that matches text formatted with the given pattern. Each {@link DatePatternSymbol#i} field
	 * is a capturing group; all other groups are non-capturing.
	 * 
	 * @param pattern
	 *            date pattern
	 * @param locale
	 *            locale of the month, weekday, am/pm, era and time zone names
	 * @return the regex
	 */
	public static String build(DatePattern pattern, Locale locale) {
		return toRegex(pattern, locale, null);
	}

	/**
	 * Builds the same regex as {@link #build(DatePattern, Locale)} with one more capturing group, around the first
	 * field of the given symbol's letter. That group is group 1 unless a {@link DatePatternSymbol#i} field comes
	 * before it.
	 * 
	 * @param pattern
	 *            date pattern
	 * @param locale
	 *            locale of the month, weekday, am/pm, era and time zone names
	 * @param field
	 *            the field to capture
	 * @return the regex
	 */
	public static String buildForField(DatePattern pattern, Locale locale, DatePatternSymbol field) {
		return toRegex(pattern, locale, field);
	}

	/**
	 * Turns a date format into a pattern for {@link java.text.SimpleDateFormat}: the
	 * {@link DatePatternSymbol#i} keywords, which it does not know, are left out. Their text is left out of the
	 * matched date as well, being group 1 of the regex of {@link #build(DatePattern, Locale)}.
	 * 
	 * @param dateFormat
	 *            the date format
	 * @return the pattern to parse dates with
	 */
	public static String toParsePattern(String dateFormat) {
		StringBuilder parsePattern = new StringBuilder();
		boolean quoted = false;
		for (DatePatternToken token : DatePatternFormatBuilder.parseCached(dateFormat).getTokens()) {
			if (!token.isKeyword() && token.getValue().equals(QUOTE)) {
				// two quotes in a row toggle twice: a quote as text
				quoted = !quoted;
			}
			if (quoted || !token.isKeyword() || !token.getValue().equals(DatePatternSymbol.i.name())) {
				parsePattern.append(token.getValue());
			}
		}
		return parsePattern.toString();
	}

	// -----------------------------------------------------------------------
	private static String toRegex(DatePattern pattern, Locale locale, DatePatternSymbol field) {
		DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		boolean quoted = false;
		boolean fieldCaptured = field == null;
		// Keyword tokens may hold a whole pattern, and literal tokens quotes: parsing the text again gives single
		// keywords and single characters.
		List<DatePatternToken> tokens = DatePatternFormatBuilder.parseCached(pattern.toPatternString()).getTokens();
		int index = 0;
		while (index < tokens.size()) {
			DatePatternToken token = tokens.get(index++);
			String value = token.getValue();
			if (!token.isKeyword() && value.equals(QUOTE)) {
				if (index < tokens.size() && tokens.get(index).getValue().equals(QUOTE)) {
					literal.append(QUOTE);
					index++;
				} else {
					quoted = !quoted;
				}
			} else if (!token.isKeyword() || quoted) {
				literal.append(value);
			} else {
				char letter = value.charAt(0);
				int count = value.length();
				while (index < tokens.size() && tokens.get(index).isKeyword()
						&& tokens.get(index).getValue().charAt(0) == letter) {
					count += tokens.get(index++).getValue().length();
				}
				appendLiteral(regex, literal);
				if (!fieldCaptured && letter == field.name().charAt(0)) {
					regex.append('(').append(toRegex(letter, count, symbols, locale)).append(')');
					fieldCaptured = true;
				} else {
					regex.append(toRegex(letter, count, symbols, locale));
				}
			}
		}
		appendLiteral(regex, literal);
		return regex.toString();
	}

	private static void appendLiteral(StringBuilder regex, StringBuilder literal) {
		if (literal.length() > 0) {
			regex.append(Pattern.quote(literal.toString()));
			literal.setLength(0);
		}
	}

	/**
	 * The regex of one field: a run of count keyword letters.
	 */
	private static String toRegex(char letter, int count, DateFormatSymbols symbols, Locale locale) {
		switch (letter) {
			case 'G':
				return names(Arrays.asList(symbols.getEras()));
			case 'y':
				return count == 2 ? digits(2, 2) : digits(count, 4);
			case 'M':
				if (count >= 4) {
					return names(Arrays.asList(symbols.getMonths()));
				}
				return count == 3 ? names(Arrays.asList(symbols.getShortMonths())) : digits(count, 2);
			case 'E':
				return names(Arrays.asList(count >= 4 ? symbols.getWeekdays() : symbols.getShortWeekdays()));
			case 'a':
				return names(Arrays.asList(symbols.getAmPmStrings()));
			case 'd':
			case 'w':
			case 'H':
			case 'k':
			case 'K':
			case 'h':
			case 'm':
			case 's':
				return digits(count, 2);
			case 'D':
			case 'S':
				return digits(count, 3);
			case 'F':
			case 'W':
			case 'u':
				return digits(count, 1);
			case 'z':
			case 'Z':
				return "(?:GMT[+-]\\d{2}:\\d{2}|[+-]\\d{4}|" + zoneNames(symbols, locale) + ")";
			case 'X':
				if (count == 1) {
					return "(?:Z|[+-]\\d{2})";
				}
				return count == 2 ? "(?:Z|[+-]\\d{4})" : "(?:Z|[+-]\\d{2}:\\d{2})";
			case 'i':
				return "(\\d*)";
			default:
				throw new IllegalArgumentException(String.valueOf(letter));
		}
	}

	/**
	 * A number of count digits at least, as SimpleDateFormat pads it, and of width digits at most.
	 */
	private static String digits(int count, int width) {
		if (count >= width) {
			return "\\d{" + count + "}";
		}
		return "\\d{" + count + "," + width + "}";
	}

	private static String names(Collection<String> names) {
		return "(?:" + alternatives(names) + ")";
	}

	/**
	 * The quoted names, longest first so that no name stops a match at another's prefix.
	 */
	private static String alternatives(Collection<String> names) {
		Set<String> sorted = new TreeSet<>(Comparator.comparingInt(String::length).reversed()
				.thenComparing(Comparator.naturalOrder()));
		for (String name : names) {
			if (name != null && !name.isEmpty()) {
				sorted.add(name);
			}
		}
		StringBuilder alternatives = new StringBuilder();
		for (String name : sorted) {
			if (alternatives.length() > 0) {
				alternatives.append('|');
			}
			alternatives.append(Pattern.quote(name));
		}
		return alternatives.toString();
	}

	/**
	 * The long and short names of standard and daylight time of all zones.
	 */
	private static String zoneNames(DateFormatSymbols symbols, Locale locale) {
		return zoneNames.computeIfAbsent(locale, key -> {
			List<String> names = new ArrayList<>();
			for (String[] zone : symbols.getZoneStrings()) {
				names.add(zone[1]);
				names.add(zone[2]);
				names.add(zone[3]);
				names.add(zone[4]);
			}
			return alternatives(names);
		});
	}

}
