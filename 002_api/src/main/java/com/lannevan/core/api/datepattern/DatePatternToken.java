package com.lannevan.core.api.datepattern;

/**
 * One token of a {@link DatePattern}: either a keyword (a {@link DatePatternSymbol} name) or a literal text.
 * Instances are immutable.
 */
public final class DatePatternToken {

    private final String value;

    private final boolean keyword;

    private DatePatternToken(final String value, final boolean keyword) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        this.value = value;
        this.keyword = keyword;
    }

    /**
     * Creates a literal token.
     * 
     * @param literal
     *            the literal text
     * @return the token
     */
    public static DatePatternToken createLiteral(final String literal) {
        return new DatePatternToken(literal, false);
    }

    /**
     * Creates a keyword token.
     * 
     * @param keyword
     *            the keyword, a {@link DatePatternSymbol} name
     * @return the token
     */
    public static DatePatternToken createKeyword(final String keyword) {
        return new DatePatternToken(keyword, true);
    }

    /**
     * @return the text of the token, as it appears in the pattern
     */
    public String getValue() {
        return value;
    }

    /**
     * @return true for a keyword token, false for a literal token
     */
    public boolean isKeyword() {
        return keyword;
    }

    /**
     * Keywords are shown as they are, literals in single quotes.
     */
    @Override
    public String toString() {
        return keyword ? value : "'" + value + "'";
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DatePatternToken)) {
            return false;
        }
        final DatePatternToken other = (DatePatternToken) obj;
        return keyword == other.keyword && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return 31 * value.hashCode() + (keyword ? 1 : 0);
    }
}
