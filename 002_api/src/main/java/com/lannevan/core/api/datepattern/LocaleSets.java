package com.lannevan.core.api.datepattern;

import java.util.Collection;
import java.util.Locale;

/**
 * Helpers to put together the candidate {@link DatePattern}s of a locale: keywords joined by literal separators,
 * appended to a copy of a base pattern. Null and empty separators and keywords add nothing.
 */
public final class LocaleSets {

	private LocaleSets() {
	}

	// -----------------------------------------------------------------------
	/**
	 * Copies the locales into an array, in the iteration order of the collection.
	 * 
	 * @param locales
	 *            the locales
	 * @return array of the locales
	 */
	public static Locale[] toLocaleArray(Collection<Locale> locales) {
		return locales.toArray(new Locale[locales.size()]);
	}

	// -----------------------------------------------------------------------
	/**
	 * Creates a copy of the base pattern with the keywords appended.
	 * 
	 * @param base
	 *            pattern to start from; it is not changed
	 * @param keywords
	 *            keywords to append
	 * @return the new pattern
	 */
	public static DatePattern append(DatePattern base, String[] keywords) {
		return appendAfter(base, null, keywords);
	}

	/**
	 * Creates a copy of the base pattern, followed by the separator literal and the keywords. Without any keyword
	 * the separator is left out too.
	 * 
	 * @param base
	 *            pattern to start from; it is not changed
	 * @param separator
	 *            literal between the base and the keywords
	 * @param keywords
	 *            keywords to append
	 * @return the new pattern
	 */
	public static DatePattern appendAfter(DatePattern base, String separator, String[] keywords) {
		DatePatternFormatBuilder builder = new DatePatternFormatBuilder(base);
		if (hasKeyword(keywords)) {
			addLiteral(builder, separator);
			addKeywords(builder, null, keywords);
		}
		return builder.build();
	}

	/**
	 * Same as {@link #appendAfter(DatePattern, String, String[])}.
	 * 
	 * @param base
	 *            pattern to start from; it is not changed
	 * @param separator
	 *            literal between the base and the keywords
	 * @param keywords
	 *            keywords to append
	 * @return the new pattern
	 */
	public static DatePattern join(DatePattern base, String separator, String[] keywords) {
		return appendAfter(base, separator, keywords);
	}

	/**
	 * Creates a pattern for the locale made of the keywords with the separator literal between each two.
	 * 
	 * @param locale
	 *            locale of the pattern
	 * @param separator
	 *            literal between the keywords
	 * @param keywords
	 *            keywords of the pattern
	 * @return the new pattern
	 */
	public static DatePattern expand(Locale locale, String separator, String[] keywords) {
		DatePatternFormatBuilder builder = new DatePatternFormatBuilder(locale);
		addKeywords(builder, separator, keywords);
		return builder.build();
	}

	/**
	 * Creates the same pattern as {@link #expand(Locale, String, String[])}, marked as strict: it stands for a
	 * part of a date only, so a match that the text goes on after is not taken (see
	 * {@link DatePattern#getStrict()}). Copies of the pattern are not strict.
	 * 
	 * @param locale
	 *            locale of the pattern
	 * @param separator
	 *            literal between the keywords
	 * @param keywords
	 *            keywords of the pattern
	 * @return the new strict pattern
	 */
	public static DatePattern compose(Locale locale, String separator, String[] keywords) {
		DatePattern pattern = expand(locale, separator, keywords);
		pattern.setStrict(true);
		return pattern;
	}

	// -----------------------------------------------------------------------
	private static boolean hasKeyword(String[] keywords) {
		if (keywords != null) {
			for (String keyword : keywords) {
				if (!isEmpty(keyword)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void addKeywords(DatePatternFormatBuilder builder, String separator, String[] keywords) {
		if (keywords == null) {
			return;
		}
		boolean first = true;
		for (String keyword : keywords) {
			if (isEmpty(keyword)) {
				continue;
			}
			if (!first) {
				addLiteral(builder, separator);
			}
			builder.addKeyword(keyword);
			first = false;
		}
	}

	private static void addLiteral(DatePatternFormatBuilder builder, String literal) {
		if (!isEmpty(literal)) {
			builder.addLiteral(literal);
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

}
