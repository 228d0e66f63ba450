package com.lannevan.core.kernel.column;

import com.lannevan.core.api.meta.FlaggedDescriptor;

/**
 * Generates the key of a text: the text with its variable parts masked, so that texts which differ only in
 * numbers, ids or timestamps get the same key. Every word (a run of letters and digits) that contains a digit
 * becomes {@link #MASK}, runs of white space become one blank, and the key is trimmed.
 */
public
class TextKeyGenerator {

  static final char MASK = '#';

  private final FlaggedDescriptor context;

  private final String text;


  /**
   * @param context the caller's context; the generation stops early once it is cancelled
   * @param text the text to generate the key of
   */
  public
  TextKeyGenerator(final FlaggedDescriptor context, final String text) {
    this.context = context;
    this.text = text == null ? "" : text;
  }


  /**
   * @return the key of the text; if the context was cancelled meanwhile, the key of the part of the text
   *         read so far
   */
  public String
  generate() {
    final StringBuilder key = new StringBuilder(text.length());
    int index = 0;
    while (index < text.length() && !context.isSystem()) {
      final char c = text.charAt(index);
      if (Character.isLetterOrDigit(c)) {
        index = appendWord(key, index);
      }
      else if (Character.isWhitespace(c)) {
        while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
          index++;
        }
        key.append(' ');
      }
      else {
        key.append(c);
        index++;
      }
    }
    return key.toString().trim();
  }


  private int
  appendWord(final StringBuilder key, final int start) {
    int end = start;
    boolean variable = false;
    while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
      variable |= Character.isDigit(text.charAt(end));
      end++;
    }
    if (variable) {
      key.append(MASK);
    }
    else {
      key.append(text, start, end);
    }
    return end;
  }

}
