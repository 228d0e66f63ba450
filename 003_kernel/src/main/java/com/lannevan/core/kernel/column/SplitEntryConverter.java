/*
 * Converts a SplitEntry into a StructuredEntry carrying the same timestamp, text, date and source.
 * Attributes are first copied over when the input is already structured. The text is then split on
 * the source's column delimiter, and columns equal to the time label found by DatePatternParser
 * are removed. The remaining columns are stored as attributes whose names come from formatting a
 * running index, starting at 1, with indexFormat.
 */
package com.lannevan.core.kernel.column;

import com.lannevan.core.api.util.SplitEntry;
import com.lannevan.core.api.util.StructuredEntry;
import com.lannevan.core.api.text.PatternQuoter;
import com.lannevan.core.kernel.timestamp.parser.DatePatternParser;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Deprecated
public class SplitEntryConverter
implements EntryConverter {

  @Override
  public StructuredEntry
  convert(final SplitEntry splitEntry) {
    final StructuredEntry structuredEntry = new StructuredEntry(splitEntry.getTimestamp(), splitEntry.getText(), splitEntry.getDate(), splitEntry.getSource());
    
    // Carried-over attributes go in first, so a numbered key with the same name overwrites them.
    structuredEntry.putAllAttributes(customInformation(splitEntry));
    final String[] columns = splitColumns(splitEntry);
    final List<String> matchingColumnPattern = dropMatchingColumns(splitEntry, columns);
    // Numbering counts only the kept columns. Example: columns ["12:00", "INFO", "msg"] with time
    // label "12:00" give index 1 for "INFO" and index 2 for "msg".
    int index = 1;
    final Iterator<String> otherColumnsIterator = matchingColumnPattern.iterator();
    while (otherColumnsIterator.hasNext()) {
      final String entry = otherColumnsIterator.next();
      final String key = formatIndex(index);
      structuredEntry.putAttribute(key, entry);
      index += 1;
      
    }
    return structuredEntry;
    
  }


  /**
   * The attributes an already structured entry carries over to its conversion.
   */
  private static Map<String, String>
  customInformation(final SplitEntry splitEntry) {
    final Map<String, String> information = new HashMap<>();
    // A plain SplitEntry contributes an empty map.
    if (splitEntry instanceof StructuredEntry) {
      final StructuredEntry structured = (StructuredEntry) splitEntry;
      for (final String name : structured.getAttributeNames()) {
        information.put(name, structured.getAttribute(name));
      }
    }
    return information;
    
  }


  @Deprecated
  private List<String>
  dropMatchingColumns(final SplitEntry splitEntry, final String[] columns) {
    final List<String> otherColumns = new ArrayList<>();
    final DatePatternParser dPatternParser = new DatePatternParser(splitEntry.getSource());
    // Both sides are trimmed before comparing, so surrounding whitespace does not block a match,
    // and every equal column is dropped, not just the first.
    final String embeddedTime = dPatternParser.findRevision(splitEntry.getText()).getLabel();
    if (embeddedTime != null) {
      for (final String input : columns) {
        final String pattern = input.trim();
        final String string = embeddedTime.trim();
        if (!pattern.equals(string)) {
          otherColumns.add(input);
        }
        
      }
    }
    else {
      // With no time label, all columns are kept in their original order.
      CollectionUtils.addAll(otherColumns, columns);
    }
    return otherColumns;
    
  }


  private String[]
  splitColumns(final SplitEntry splitEntry) {
    final String schemaDelimiter = splitEntry.getSource().getSplitStrategy().getColumnDelimiter();
    final String text = splitEntry.getText();
    String[] columns = null;
    // A null or empty delimiter yields the whole trimmed text as one column; split columns below
    // are not trimmed.
    if (StringUtils.defaultString(schemaDelimiter).equals("")) {
      columns = new String[] { text.trim() };
      return columns;
      
    }
    // The delimiter passes through PatternQuoter before being used as a regex. String.split drops
    // trailing empty strings, so "a||b|" split on "|" gives ["a", "", "b"].
    final String regex = PatternQuoter.quote(schemaDelimiter);
    columns = text.split(regex);
    return columns;
    
  }


  @Deprecated
  private String
  stripPrefix(final SplitEntry logEntry) {
    String result;
    final String delimiter = logEntry.getSource().getSplitStrategy().getColumnDelimiter();
    final DatePatternParser dPatternParser = new DatePatternParser(logEntry.getSource());
    final String columnStart = dPatternParser.findRevision(logEntry.getText()).getLabel();
    if (columnStart != null) {
      result = logEntry.getText();
      // String.replace removes every occurrence of the label, a space and the delimiter, not only
      // a leading one.
      result = result.replace(columnStart + " " + delimiter, "");
      
    }
    else {
      result = logEntry.getText();
      
    }
    return result;
    
  }


  static
  String
  formatIndex(final int index) {
    // A new Formatter is made for each call and closed by try-with-resources after the index is
    // formatted.
    try (Formatter formatter = new Formatter()) {
      return formatter.format(indexFormat, new Object[] { Integer.valueOf(index) }).toString();
      
    }
    
  }


  /**
   * Built once at class load and shared by all formatIndex calls.
   */
  private static final String indexFormat = decode("");


  /**
   * Reverses the XOR masking of an embedded string.
   */
  private static String
  decode(final String masked) {
    // Same position-keyed XOR as in the other decoder, but with its own cycle of five keys; index
    // 5 uses key 65 again.
    final char[] chars = masked.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      final int key;
      switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 23;
          break;
        case 2:
          key = 32;
          break;
        case 3:
          key = 45;
          break;
        default:
          key = 2;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
    
  }

}
