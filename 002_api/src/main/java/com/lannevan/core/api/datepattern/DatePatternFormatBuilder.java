package com.lannevan.core.api.datepattern;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builder class to create {@link DatePattern} instances.
 */
public class DatePatternFormatBuilder {

	private static final Map<String, DatePattern> cache = new HashMap<>();

	private static final Set<String> sortedKeywords = createSortedKeywords();

	private final DatePattern pattern;

	// -----------------------------------------------------------------------
	/**
	 * Creates a builder for a pattern in the default locale.
	 */
	public DatePatternFormatBuilder() {
		this.pattern = new DatePattern();
	}

	public DatePatternFormatBuilder(DatePattern cloneDatePattern) {
		this.pattern = new DatePattern(cloneDatePattern);
	}

	public DatePatternFormatBuilder(Locale Locale) {
		this.pattern = new DatePattern(Locale);
	}

	// -----------------------------------------------------------------------
	/**
	 * Creates a sorted set of the {@link DatePatternSymbol} names that are used
	 * by the parser.
	 * 
	 * @return Set of unique symbols
	 */
	private static Set<String> createSortedKeywords() {
		Set<String> keywords = new TreeSet<>(new Comparator<String>() {

			/**
			 * Compare keywords by length, longest first.
			 */
			@Override
			public int compare(String keyword1, String keyword2) {
				if (keyword1.equals(keyword2)) {
					return 0;
				} else if (keyword1.length() > keyword2.length()) {
					return -1;
				} else {
					return 1;
				}
			}
		});

		// Initialize the set with known keyword symbols
		for (DatePatternSymbol type : DatePatternSymbol.values()) {
			keywords.add(type.name());
		}

		return keywords;
	}

	// -----------------------------------------------------------------------

	/**
	 * Normalizes an input pattern. If the pattern contains any {@link DatePatternSymbol#Z}
	 * symbols, they will be replaced with the symbol {@link DatePatternSymbol#X}.
	 * 
	 * @param inputPattern
	 *            The input date format pattern
	 * @return normalized version of the inputPattern
	 */
	public static String normalize(String inputPattern) {
		if (inputPattern.contains(DatePatternSymbol.Z.name())) {
			return inputPattern.replace(DatePatternSymbol.Z.name(), DatePatternSymbol.X.name());
		}
		return inputPattern;
	}

	/**
	 * Creates a {@link DatePattern} based on the given input pattern. This method acts
	 * in the same fashion as the {@link #parse(String)} method, except
	 * that it also uses a cache for the parsed result. If the given pattern was
	 * already passed to this method, the result will be returned immediately.
	 * 
	 * @param pattern
	 *            string to be parsed into a {@link DatePattern}
	 * @return newly create pattern or stored pattern from cache
	 */
	public static DatePattern parseCached(String pattern) {
		DatePattern datePattern = cache.get(pattern);
		if (datePattern == null) {
			datePattern = parse(pattern);
			cache.put(pattern, datePattern);
		}
		return datePattern;
	}

	/**
	 * Creates a {@link DatePattern} based on the given input pattern.
	 * 
	 * @param pattern
	 *            string to be parsed into a {@code DatePattern}
	 * @return newly created pattern
	 */
	static DatePattern parse(String pattern) {

		DatePatternFormatBuilder builder = new DatePatternFormatBuilder();

		// Remove leading and trailing empty space.
		String currentPattern = pattern.trim();
		boolean continueProcessing = true;
		while (continueProcessing) {
			if (currentPattern.length() > 0) {
				// Extract pattern keywords based on sorted length.
				boolean patternKeywordFound = false;
				for (String keyword : sortedKeywords) {
					if (currentPattern.startsWith(keyword)) {
						builder.addKeyword(keyword);
						currentPattern = currentPattern.substring(keyword.length());
						patternKeywordFound = true;
						break; // Continue with the outer while loop.
					}
				}
				// No keyword matched, so add a single character as literal.
				if (!patternKeywordFound) {
					builder.addLiteral(currentPattern.substring(0, 1));
					currentPattern = currentPattern.substring(1);
				}

			} else {
				continueProcessing = false;
			}
		}
		return builder.build();
	}

	// -----------------------------------------------------------------------
	/**
	 * Adds a token by name to the format pattern.
	 * 
	 * @param keyword
	 *            Name of the keyword to add
	 * @return this for chaining
	 */
	public DatePatternFormatBuilder addKeyword(String keyword) {
		return addKeywordToken(keyword);
	}

	/**
	 * Adds a token by name to the format pattern, but instead of using the name
	 * as literal, the builder adds it as a keyword token.
	 * 
	 * @param symbol
	 *            Name of the symbol to add
	 * @return this for chaining
	 */
	public DatePatternFormatBuilder addKeywordToken(String symbol) {
		pattern.addKeyword(symbol);
		return this;
	}

	/**
	 * Adds a literal token by name to the format pattern.
	 * 
	 * @param pattern
	 *            symbol to add
	 * @return this for chaining
	 */
	public DatePatternFormatBuilder addLiteral(String pattern) {
		return addLiteralToken(pattern);
	}

	/**
	 * Adds a literal token by name to the format pattern.
	 * 
	 * @param literal
	 *            symbol to add
	 * @return this for chaining
	 */
	public DatePatternFormatBuilder addLiteralToken(String literal) {
		pattern.addLiteral(literal);
		return this;
	}

	/**
	 * Sets a name as an alias of this format.
	 * 
	 * @param name
	 *            Name alias of the pattern
	 * @return this for chaining
	 */
	public DatePatternFormatBuilder setName(String name) {
		pattern.setName(name);
		return this;
	}

	/**
	 * Creates the {@link DatePattern} described by this builder.
	 * 
	 * @return {@link DatePattern} created from the current state of this builder
	 */
	public DatePattern build() {
		return pattern;
	}

}
