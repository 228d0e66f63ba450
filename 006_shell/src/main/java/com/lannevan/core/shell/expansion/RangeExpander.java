/*
 * Rewrites counted quantifiers in a pattern string into explicit repetitions. expand calls
 * matchRange, which finds the next match of the compiled pattern, stores its groups in the match,
 * prefix, body and options fields, and parses options into range. The chosen expand method then
 * replaces every literal copy of match with copies of prefix built by Repeater, and the search
 * runs again on the new text. These fields are shared state, so an expand method is valid only
 * right after a successful matchRange.
 */
package com.lannevan.core.shell.expansion;

import com.lannevan.core.shell.datasource.ShellDataSource;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RangeExpander {
   private final Pattern pattern;
   private String match;
   private String prefix;
   private String body;
   private String options;
   private final String source;
   private Matcher matcher;
   /**
    * Parsed form of the options group; its kind picks the expansion and its minValue and maxValue
    * give the counts.
    */
   private QuantifierParser range;
    private static final String strings[];

    RangeExpander(String source) {
      this.pattern = Pattern.compile(strings[0]);
      this.source = source;
   }

   static String expandText(String source) {
      return (new RangeExpander(source)).expand();
   }

   String expand() {
      String expanded = this.source;
      // Without skipDecoding the loop is entered only if a first match exists; each pass rewrites
      // the text and searches again, so it ends once the pattern finds nothing.
      boolean matched = AwkRegexTranslator.skipDecoding || this.matchRange(expanded);

      while(matched) {
         if (this.range.kind == QuantifierKind.EXACT_NUMBER) {
            expanded = this.expandExact(expanded);
         } else if (this.range.kind == QuantifierKind.MIN_MAX_NUMBER) {
            expanded = this.expandSpan(expanded, this.range.minValue, this.range.maxValue);
         } else if (this.range.kind == QuantifierKind.ONLY_MIN_NUMBER) {
            expanded = this.expandOnlyMin(expanded);
         } else if (this.range.kind == QuantifierKind.ONLY_MAX_NUMBER) {
            // A max-only quantifier is treated as a span starting at zero, so every copy is
            // optional.
            expanded = this.expandSpan(expanded, 0, this.range.maxValue);
         }

         matched = this.matchRange(expanded);
      }

      return expanded;
   }

   /**
    * Returns whether the pattern occurs; on a hit with skipDecoding off the fields keep the
    * groups, otherwise all four text fields end up empty.
    */
   boolean matchRange(String source) {
      this.matcher = this.pattern.matcher(source);
      boolean matched = this.matcher.find();
      if (matched) {
         this.match = this.matcher.group(0);
         this.prefix = this.matcher.group(1);
         // An empty group 1 means the quantified item is a parenthesised group whose ')' starts
         // the match, so the prefix must be recovered from the source.
         if (this.prefix.equals("")) {
            this.resolveEscape(source);
         }

         this.body = this.matcher.group(2);
         this.options = this.matcher.group(3);
         this.range = new QuantifierParser();
         this.range.parse(this.options);
         if (!AwkRegexTranslator.skipDecoding) {
            return matched;
         }

         ShellDataSource.counter++;
      }

      this.match = this.prefix = this.body = this.options = "";
      return matched;
   }

   /**
    * The match must begin with ')'; anything else throws IllegalArgumentException.
    */
   private void resolveEscape(String source) {
      int matchStart = this.matcher.start();
      if (source.charAt(matchStart) != ')') {
         throw new IllegalArgumentException();
      } else {
         // a ')' preceded by a single backslash is treated as escaped
         boolean escaped = matchStart > 0 && source.charAt(matchStart - 1) == '\\'
               && source.charAt(matchStart >= 2 ? matchStart - 2 : 0) != '\\';
         if (escaped) {
            this.prefix = strings[1];
         }

         // Unescaped, the prefix becomes the whole group, from its opening '(' through this ')';
         // the leading ')' of match is then swapped for that prefix so replace finds the full
         // quantified group.
         if (!escaped || AwkRegexTranslator.skipDecoding) {
            this.prefix = source.substring(this.findGroupStarts(source, matchStart).getLast(), matchStart + 1);
         }

         this.match = this.prefix + this.match.substring(1);
      }
   }

   /**
    * Returns the indexes of '(' still open before end, skipping escaped characters and anything
    * inside [...]; the last entry is the '(' paired with the ')' at end. For "(a(b))" with end 5,
    * 0 and 2 are pushed and 2 is popped at index 4, leaving [0]. A nested '[' throws
    * IllegalStateException, and a ')' with nothing open makes removeLast throw
    * NoSuchElementException.
    */
   private LinkedList<Integer> findGroupStarts(String source, int end) {
      boolean skipDecoding = AwkRegexTranslator.skipDecoding;
      boolean inCharClass = false;
      LinkedList<Integer> groupStarts = new LinkedList();
      int index = 0;

      boolean escape;
      for(escape = false; index != end || skipDecoding; ++index) {
         if ((index > 0 || !skipDecoding) && index >= source.length()) {
            return groupStarts;
         }

         char ch = source.charAt(index);
         if (escape) {
            escape = false;
            if (!skipDecoding) {
               continue;
            }
         }

         if (ch == '\\') {
            escape = true;
         } else if (ch == '[') {
            if (inCharClass) {
               throw new IllegalStateException();
            }

            inCharClass = true;
         } else {
            if (inCharClass) {
               if (ch == ']') {
                  inCharClass = false;
               }
               continue;
            }

            if (ch == '(') {
               groupStarts.add(index);
            } else if (ch == ')') {
               groupStarts.removeLast();
            }
         }
      }

      return groupStarts;
   }

   private String expandExact(String source) {
      // Uses maxValue as the copy count for an exact quantifier.
      String replacement = Repeater.repeat(this.prefix, this.range.maxValue);
      return source.replace(this.match, replacement);
   }

   /**
    * Emits minPart required copies, then maxPart - minPart optional ones; prefix "a" with 2 and 4
    * gives "aa" + "a?a?" = "aaa?a?" when skipDecoding is off.
    */
   private String expandSpan(String source, int minPart, int maxPart) {
      String minExpr = Repeater.repeat(this.prefix, minPart);
      String maxExpr = Repeater.repeatOptional(this.prefix, maxPart - minPart);
      return source.replace(this.match, minExpr + maxExpr);
   }

   /**
    * Emits only the minimum copies; nothing is added for the open upper end.
    */
   private String expandOnlyMin(String source) {
      String replacement = Repeater.repeat(this.prefix, this.range.minValue);
      return source.replace(this.match, replacement + "");
   }

   /**
    * Getters expose the last matchRange result, or empty strings after a miss.
    */
   String getMatch() {
      return this.match;
   }

   String getPrefix() {
      return this.prefix;
   }

   String getBody() {
      return this.body;
   }

   String getOptions() {
      return this.options;
   }

    static {
        // Decodes each entry into strings, which the constructor uses as the pattern source and
        // resolveEscape as the escaped-group prefix; intern shares equal values with the string
        // pool.
        String[] decoded = new String[2];
        String[] encoded = new String[] {"", ""};
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int length = chars.length;
            int index = 0;
            // XOR against a repeating five-value key
            while (index < length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 78;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 93;
                        break;
                    default:
                        key = 98;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
