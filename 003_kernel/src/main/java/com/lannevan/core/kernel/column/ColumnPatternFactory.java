/*
 * Turns a log4j PatternLayout conversion pattern into a pattern for ColumnConversionPatternParser
 * and builds that parser from it. parseColumnPattern calls expandPattern, which resolves escape
 * sequences, lets log4j's PatternParser split the pattern into converters, and passes them to
 * renderTokens. renderTokens walks the converters in pattern order: recognized kinds become a
 * PredefinedToken or a labels entry, literal text is copied as is, and line separators are
 * dropped. The only shared state is the static labels array, built once when the class loads.
 */
package com.lannevan.core.kernel.column;

import com.lannevan.core.kernel.entry.column.ColumnConversionToken.PredefinedToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.pattern.ClassNamePatternConverter;
import org.apache.log4j.pattern.DatePatternConverter;
import org.apache.log4j.pattern.FileLocationPatternConverter;
import org.apache.log4j.pattern.FormattingInfo;
import org.apache.log4j.pattern.FullLocationPatternConverter;
import org.apache.log4j.pattern.LevelPatternConverter;
import org.apache.log4j.pattern.LineLocationPatternConverter;
import org.apache.log4j.pattern.LineSeparatorPatternConverter;
import org.apache.log4j.pattern.LiteralPatternConverter;
import org.apache.log4j.pattern.LoggerPatternConverter;
import org.apache.log4j.pattern.LoggingEventPatternConverter;
import org.apache.log4j.pattern.MessagePatternConverter;
import org.apache.log4j.pattern.MethodLocationPatternConverter;
import org.apache.log4j.pattern.NDCPatternConverter;
import org.apache.log4j.pattern.PatternParser;
import org.apache.log4j.pattern.PropertiesPatternConverter;
import org.apache.log4j.pattern.RelativeTimePatternConverter;
import org.apache.log4j.pattern.SequenceNumberPatternConverter;
import org.apache.log4j.pattern.ThreadPatternConverter;

public
class ColumnPatternFactory {

  /**
   * Static entry point; each call uses a fresh factory, so calls share nothing but the static
   * labels.
   */
  public static ColumnConversionPatternParser
  parseColumnPattern(final String pattern) {
    final ColumnPatternFactory patternFactory = new ColumnPatternFactory();
    final String layoutPattern = patternFactory.expandPattern(pattern);
    return ColumnConversionPatternParser.forPattern(layoutPattern);
    
  }


  /**
   * Converts a pattern from {@code PatternLayout} format to
   * {@link ColumnConversionPatternParser} format.
   * <p/>
   * Tokens are translated after being parsed into
   * {@link LoggingEventPatternConverter} instances.
   * 
   * @param pattern
   *        The pattern to convert.
   * @return The equivalent pattern which can be processed by the
   *         {@link ColumnConversionPatternParser}.
   */
  String
  expandPattern(final String pattern) {
    // Escape sequences written in the pattern, such as "\t", become real characters, so the
    // literal text copied later matches the actual delimiters.
    final String convertedPattern = OptionConverter.convertSpecialChars(pattern);
    final List<LoggingEventPatternConverter> patternConverters = new ArrayList<>();
    final List<FormattingInfo> fieldWidths = new ArrayList<>();
    // Fills both lists in pattern order; no extra converter registry is passed, so only the
    // standard PatternLayout rules apply.
    PatternParser.parse(convertedPattern, patternConverters, fieldWidths, null, PatternParser.getPatternLayoutRules());
    
    // Only converter kinds reach the output, so widths and alignment such as %-5p are not carried
    // over.
    return renderTokens(patternConverters);
    
  }


  String
  renderTokens(final List<LoggingEventPatternConverter> patternConverters) {
    String result;
    final StringBuffer buffer = new StringBuffer();
    // The checks are independent ifs, not else-if, so each converter is tested against every type.
    // A converter matching none of them adds nothing. Example: "%d %-5p [%t] %m%n" renders as
    // labels[1], " ", LEVEL, " [", THREAD, "] ", MESSAGE, and %n is dropped.
    for (final LoggingEventPatternConverter converter: patternConverters) {
      if (converter instanceof DatePatternConverter) {
        // Date converters map to the second labels entry rather than to a PredefinedToken.
        buffer.append(ColumnPatternFactory.labels[1]);
      }
      if (converter instanceof MessagePatternConverter) {
        buffer.append(PredefinedToken.MESSAGE);
      }
      if (converter instanceof LoggerPatternConverter) {
        buffer.append(PredefinedToken.LOGGER);
      }
      if (converter instanceof ClassNamePatternConverter) {
        buffer.append(PredefinedToken.CLASS);
      }
      if (converter instanceof RelativeTimePatternConverter) {
        buffer.append(PredefinedToken.RELATIVETIME);
      }
      if (converter instanceof ThreadPatternConverter) {
        buffer.append(PredefinedToken.THREAD);
      }
      if (converter instanceof NDCPatternConverter) {
        buffer.append(PredefinedToken.NDC);
      }
      // The literal converter writes its fixed text straight into the buffer. No logging event
      // exists here, so null is passed.
      if (converter instanceof LiteralPatternConverter) {
        ((LiteralPatternConverter) converter).format(null, buffer);
      }
      // Sequence-number converters map to the first labels entry.
      if (converter instanceof SequenceNumberPatternConverter) {
        buffer.append(ColumnPatternFactory.labels[0]);
      }
      if (converter instanceof LevelPatternConverter) {
        buffer.append(PredefinedToken.LEVEL);
      }
      if (converter instanceof MethodLocationPatternConverter) {
        buffer.append(PredefinedToken.METHOD);
      }
      if (converter instanceof FullLocationPatternConverter) {
        buffer.append(PredefinedToken.LOCATION_INFO);
      }
      if (converter instanceof LineLocationPatternConverter) {
        buffer.append(PredefinedToken.LINE);
      }
      if (converter instanceof FileLocationPatternConverter) {
        buffer.append(PredefinedToken.FILE);
      }
      if (converter instanceof PropertiesPatternConverter) {
        buffer.append(PredefinedToken.PROPERTIES);
      }
      if (converter instanceof LineSeparatorPatternConverter) {
        // line separators are not rendered
        ;
      }
      
    }
    result = buffer.toString();
    return result;
    
  }


  /**
   * Package-private, so instances are created through parseColumnPattern or by code in this
   * package.
   */
  ColumnPatternFactory() {
    super();
  }


  /**
   * Built once at class load; index 0 serves sequence numbers and index 1 serves dates in
   * renderTokens.
   */
  private static final String labels[] = new String[] { decode(""), decode("") };


  /**
   * Reverses the XOR masking of an embedded string.
   */
  private static String
  decode(final String masked) {
    // Each character is XORed with a key picked by its position modulo 5, so applying the same
    // keys twice gives back the input. Example: index 6 gives 6 % 5 = 1 and uses key 10.
    final char[] chars = masked.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      final int key;
      switch (index % 5) {
        case 0:
          key = 9;
          break;
        case 1:
          key = 10;
          break;
        case 2:
          key = 93;
          break;
        case 3:
          key = 119;
          break;
        default:
          key = 1;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    // Interning returns the canonical pooled instance of the result.
    return new String(chars).intern();
    
  }

}
