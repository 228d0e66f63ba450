package com.lannevan.core.kernel.column;

import com.lannevan.core.kernel.entry.column.ColumnConversionToken;
import com.lannevan.core.kernel.entry.column.ColumnConversionToken.PredefinedToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A column conversion pattern, parsed into its tokens: the predefined columns it names (written as
 * <code>{NAME}</code>) and the literal text between them. It cuts an entry's text into these columns.
 */
public
class ColumnConversionPatternParser {

  /** Blanks around a column, such as the padding of a fixed-width column, are not part of its value. */
  private static final String BLANKS = "[ \\t]*";

  private final List<ColumnConversionToken> tokens;

  private final Pattern regex;


  private
  ColumnConversionPatternParser(final List<ColumnConversionToken> tokens) {
    this.tokens = Collections.unmodifiableList(tokens);
    this.regex = compile(tokens);
  }


  /**
   * @param pattern a column conversion pattern
   * @return the parser of the pattern
   */
  public static ColumnConversionPatternParser
  forPattern(final String pattern) {
    return new ColumnConversionPatternParser(tokenize(pattern == null ? "" : pattern));
  }


  /**
   * @return the columns and literals of the pattern, in their order
   */
  public List<ColumnConversionToken>
  getTokens() {
    return tokens;
  }


  /**
   * Cuts a text into the columns of the pattern: each column takes the text up to the literal that follows it
   * in the pattern (without the blanks around it), the last column takes the rest. Text before the first literal the pattern starts with is
   * skipped.
   *
   * @param text an entry's text
   * @return the value of each column in pattern order, empty if the text does not fit the pattern
   */
  public Map<PredefinedToken, String>
  parse(final String text) {
    final Map<PredefinedToken, String> columns = new EnumMap<>(PredefinedToken.class);
    final Matcher matcher = regex.matcher(text);
    if (!matcher.find()) {
      return columns;
    }
    int group = 1;
    for (final ColumnConversionToken token : tokens) {
      if (token.isColumn()) {
        columns.put(token.getToken(), matcher.group(group++));
      }
    }
    return columns;
  }


  private static List<ColumnConversionToken>
  tokenize(final String pattern) {
    final List<ColumnConversionToken> result = new ArrayList<>();
    final StringBuilder literal = new StringBuilder();
    int index = 0;
    while (index < pattern.length()) {
      final int start = pattern.indexOf('{', index);
      final int end = start < 0 ? -1 : pattern.indexOf('}', start + 1);
      if (end < 0) {
        literal.append(pattern, index, pattern.length());
        break;
      }
      final PredefinedToken token = PredefinedToken.find(pattern.substring(start + 1, end));
      if (token == null) {
        // not a column name: the braces are literal text
        literal.append(pattern, index, start + 1);
        index = start + 1;
        continue;
      }
      literal.append(pattern, index, start);
      addLiteral(result, literal);
      result.add(ColumnConversionToken.column(token));
      index = end + 1;
    }
    addLiteral(result, literal);
    return result;
  }


  private static void
  addLiteral(final List<ColumnConversionToken> result, final StringBuilder literal) {
    if (literal.length() > 0) {
      result.add(ColumnConversionToken.literal(literal.toString()));
      literal.setLength(0);
    }
  }


  private static Pattern
  compile(final List<ColumnConversionToken> tokens) {
    final StringBuilder expression = new StringBuilder();
    for (int i = 0; i < tokens.size(); i++) {
      final ColumnConversionToken token = tokens.get(i);
      if (!token.isColumn()) {
        expression.append(Pattern.quote(token.getLiteral()));
      }
      else if (i == tokens.size() - 1) {
        expression.append(BLANKS).append("(.*)");
      }
      else {
        expression.append(BLANKS).append("(.*?)").append(BLANKS);
      }
    }
    return Pattern.compile(expression.toString(), Pattern.DOTALL);
  }

}
