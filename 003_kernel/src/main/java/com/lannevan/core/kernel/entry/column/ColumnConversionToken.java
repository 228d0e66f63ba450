package com.lannevan.core.kernel.entry.column;

/**
 * One token of a column conversion pattern: either a predefined column, written in the pattern as
 * <code>{NAME}</code> (see {@link PredefinedToken#toString()}), or literal text that separates the columns.
 */
public final class ColumnConversionToken {

  /**
   * The columns a column conversion pattern may name.
   */
  public enum PredefinedToken {
    MESSAGE,
    LOGGER,
    CLASS,
    RELATIVETIME,
    THREAD,
    NDC,
    LEVEL,
    METHOD,
    LOCATION_INFO,
    LINE,
    FILE,
    PROPERTIES,
    ENGINE_NAME,
    CATEGORY,
    MESSAGE_CODE,
    JOB_ID,
    LOG_ACTIVITY;

    static final char START = '{';
    static final char END = '}';

    /**
     * @return the token as it is written in a column conversion pattern
     */
    @Override
    public String toString() {
      return START + name() + END;
    }

    /**
     * @param name a token name, without the braces
     * @return the token of that name, or {@code null}
     */
    public static PredefinedToken find(final String name) {
      for (final PredefinedToken token : values()) {
        if (token.name().equals(name)) {
          return token;
        }
      }
      return null;
    }
  }

  private final PredefinedToken token;
  private final String literal;

  private ColumnConversionToken(final PredefinedToken token, final String literal) {
    this.token = token;
    this.literal = literal;
  }

  public static ColumnConversionToken column(final PredefinedToken token) {
    return new ColumnConversionToken(token, null);
  }

  public static ColumnConversionToken literal(final String text) {
    return new ColumnConversionToken(null, text);
  }

  /**
   * @return true for a column, false for literal text
   */
  public boolean isColumn() {
    return token != null;
  }

  /**
   * @return the column, or {@code null} for literal text
   */
  public PredefinedToken getToken() {
    return token;
  }

  /**
   * @return the text as written in the pattern
   */
  @Override
  public String toString() {
    return isColumn() ? token.toString() : literal;
  }

  /**
   * @return the literal text, or {@code null} for a column
   */
  public String getLiteral() {
    return literal;
  }
}
