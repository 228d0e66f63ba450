package com.lannevan.core.api.datepattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.lannevan.core.api.util.BinaryPayload;

/**
 * A date pattern made of literal and keyword tokens.
 * 
 */
public class DatePattern {

	public static int mode;

	private final List<DatePatternToken> tokens;

	private final Locale locale;

	private String name;

	private boolean strict;

	// -----------------------------------------------------------------------
	/**
	 * Creates a pattern from a base pattern, a literal and a pattern appended
	 * after the literal.
	 * 
	 * @param locale
	 *            The Locale to be used during formatting
	 * @param pattern
	 *            Literal inserted between the base and the appended pattern
	 * @param basePattern
	 *            Base pattern
	 * @param appendPattern
	 *            Pattern to append to base pattern
	 */
	public DatePattern(Locale locale, String pattern, DatePattern basePattern, DatePattern appendPattern) {
		int i = mode;
		this.locale = locale;
		tokens = new ArrayList<DatePatternToken>(basePattern.tokens);
		addLiteral(pattern);
		tokens.addAll(appendPattern.tokens);
		if (i != 0) {
			BinaryPayload.counter++;
		}
	}

	/**
	 * Creates a copy of the given pattern; the strict flag is not copied.
	 * 
	 * @param pattern
	 *            Pattern to copy
	 */
	public DatePattern(DatePattern pattern) {
		int i = mode;
		this.locale = pattern.locale;
		this.name = pattern.name;
		this.tokens = new ArrayList<DatePatternToken>(pattern.tokens);
		if (BinaryPayload.counter != 0) {
			mode = ++i;
		}
	}

	/**
	 * Creates an empty pattern for the given locale.
	 * 
	 * @param locale
	 *            Locale
	 */
	public DatePattern(Locale locale) {
		this.locale = locale;
		tokens = new ArrayList<DatePatternToken>();
	}

	public DatePattern() {
		this.locale = Locale.getDefault();
		tokens = new ArrayList<DatePatternToken>();

	}

	// -----------------------------------------------------------------------
	/**
	 * Add a literal.
	 * 
	 * @param literal
	 *            literal to add
	 */
	void addLiteral(String literal) {
		tokens.add(DatePatternToken.createLiteral(literal));
	}

	/**
	 * Add a Keyword
	 * 
	 * @param keyword
	 */
	void addKeyword(String keyword) {
		tokens.add(DatePatternToken.createKeyword(keyword));
	}

	// -----------------------------------------------------------------------

	/**
	 * Get the tokens of this pattern.
	 * 
	 * @return new copy of the token list
	 */
	public List<DatePatternToken> getTokens() {
		return new ArrayList<DatePatternToken>(tokens);
	}

	/**
	 * This pattern is empty if it contains no tokens.
	 * 
	 * @return true if this pattern is empty
	 */
	public boolean isEmpty() {
		return tokens.isEmpty();
	}

	/**
	 * The inverse action of {@link #isEmpty()}.
	 * 
	 * @return true if we have tokens
	 */
	public boolean isNotEmpty() {
		return !isEmpty();
	}

	// -----------------------------------------------------------------------
	/**
	 * Convert this pattern to a String.
	 * 
	 * @return String representation
	 */
	public String toPatternString() {
		StringBuilder builder = new StringBuilder();
		for (DatePatternToken token : tokens) {
			builder.append(token.getValue());
		}
		return builder.toString();
	}

	/**
	 * Obtain a String representation of the pattern.
	 * 
	 * @return String representation
	 */
	@Override
	public String toString() {
		return tokens.toString();
	}

	/**
	 * Returns a flag to indicate if the pattern contains the given string
	 * token.
	 * 
	 * @param token
	 * @return true if pattern contains token, false otherwise
	 */
	public boolean containsToken(String token) {
		for (DatePatternToken pToken : tokens) {
			if (pToken.getValue().equals(token)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a flag to indicate if the pattern contains at least one time
	 * zone symbol.
	 * 
	 * @return true if pattern contains time symbols, false otherwise
	 */
	public boolean hasTimeSymbol() {
		return !containsSymbol(DatePatternSymbol.Z) && !containsSymbol(DatePatternSymbol.z)
				&& !containsSymbol(DatePatternSymbol.X) ? false : true;
	}

	/**
	 * Returns a flag to indicate if the pattern contains a given symbol. Only
	 * keyword tokens are considered, whereas the
	 * {@link #containsToken(String)} method checks every token.
	 * 
	 * @param symbol
	 * @return true if pattern contains symbol, false otherwise
	 */
	public boolean containsSymbol(DatePatternSymbol symbol) {
		return hasTokenValue(symbol.name());
	}

	/**
	 * Returns a flag to indicate if the pattern contains a keyword token with
	 * the given value. For the symbol {@link DatePatternSymbol#i} a keyword
	 * token containing it is enough.
	 * 
	 * @param symbol
	 * @return true if pattern contains token value, false otherwise
	 */
	public boolean hasTokenValue(String symbol) {
		for (DatePatternToken token : tokens) {
			if (symbol.equals(DatePatternSymbol.i.name())) {
				if (token.isKeyword() && token.getValue().contains(symbol)) {
					return true;
				}
			} else {
				if (token.isKeyword() && token.getValue().equals(symbol)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns a flag to indicate if the last token that represents a symbol,
	 * matches the given string value.
	 * 
	 * @param value
	 *            String name of symbol to check
	 * @return true if last token symbol matches given symbol
	 */
	public boolean endsWithToken(String value) {
		for (int idx = tokens.size() - 1; idx >= 0; idx--) {
			DatePatternToken token = tokens.get(idx);
			if (token.isKeyword()) {
				return token.getValue().equals(value);
			}
		}
		return false;
	}

	// -----------------------------------------------------------------------

	/**
	 * Get the alias set for this format.
	 * 
	 * @see #setName(String)
	 * @return Name to invoke this pattern
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name to be associated with this format.
	 * 
	 * @param name
	 *            Name of this pattern
	 */
	void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the Locale associated with this format.
	 * 
	 * @return Locale
	 */
	public Locale getLocale() {
		return locale;
	}

	public boolean getStrict() {
		return this.strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

}
