/*
 * Finds a date pattern for a piece of text by building many candidate patterns from fixed part
 * tables and passing each one to DateExtractor.search. parse and findBest take the first candidate
 * that DateExtractor holds after LocaleResolver has applied the locales. parseBest first gathers
 * combinations through collectPatterns. It then tries to extend each one with a second match,
 * found from the candidate's text or label, and falls back to the longer of two simpler results.
 * The loops read the static DetectedPattern.mode, which parseBest can raise after a failed call,
 * so one failure changes how later calls search.
 */
package com.lannevan.core.kernel.datepattern;

import com.lannevan.core.api.datepattern.DatePatternFormatBuilder;
import com.lannevan.core.api.datepattern.LocaleSets;
import com.lannevan.core.api.datepattern.DatePattern;
import com.lannevan.core.kernel.datepattern.normalize.RewriteChain;
import com.lannevan.core.kernel.datepattern.tokens.DateSymbols;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class DatePatternGenerator {
   private static final String MARKER;
   /**
    * The string tables below are filled once by the static initializer and only read afterwards.
    * SEPARATORS holds 5 entries, LEADING_PARTS, MIDDLE_PARTS and TRAILING_PARTS 2 each,
    * EXTRA_PARTS 1, EXTRA_SEPARATORS 4, CONNECTORS 11 and TOKENS 9, so code indexing them must
    * stay inside these sizes.
    */
   private static final String[] SEPARATORS;
   private static final String[] LEADING_PARTS;
   private static final String[] MIDDLE_PARTS;
   private static final String[] TRAILING_PARTS;
   private static final String[] EXTRA_PARTS;
   private static final String[] EXTRA_SEPARATORS;
   private static final String[] CONNECTORS;
   private static final String[] TOKENS;

   /**
    * Optionally passes the text through RewriteChain before the search. The work runs on a fresh
    * generator instance rather than on this one, and the winning candidate is converted to a
    * DetectedPattern entry.
    */
   public DetectedPattern parse(String text, Set<Locale> locales, boolean rewrite) {
      String input = rewrite ? RewriteChain.rewrite(text) : text;
      return new DatePatternGenerator().findBest(input, LocaleSets.toLocaleArray(locales))
         .toEntry();
   }

   /**
    * Returns the first element of the collected set, so the result depends on the ordering
    * DateExtractor.getAll gives. An empty set would make iterator().next() throw
    * NoSuchElementException.
    */
   public DetectionCandidate findBest(String text, Locale[] locales) {
      return this.collectCandidates(text, locales)
         .iterator()
         .next();
   }

   /**
    * The resolver is built around the extractor and applyLocales must run before getAll, because
    * the candidates that getAll returns are the ones gathered during that call.
    */
   private Set<DetectionCandidate> collectCandidates(String text, Locale[] locales) {
      DateExtractor extractor = new DateExtractor(text);
      LocaleResolver resolver = new LocaleResolver(extractor);
      resolver.applyLocales(locales);
      return extractor.getAll();
   }

   /**
    * Runs a full search on the candidate's own text alone, so resolveCandidate can find a second
    * pattern inside it.
    */
   private DetectionCandidate findBestForText(DetectionCandidate candidate, Locale[] locales) {
      return this.findBest(candidate.getText(), locales);
   }

   /**
    * Same as findBestForText, but searches the candidate's label instead of its text.
    */
   private DetectionCandidate findBestForLabel(DetectionCandidate candidate, Locale[] locales) {
      return this.findBest(candidate.getLabel(), locales);
   }

   /**
    * Reads mode once at entry, so a raise at the end of this call only affects later calls.
    */
   public DetectedPattern parseBest(String text, Set<Locale> localeSet, boolean rewrite) {
      int mode = DetectedPattern.mode;
      Locale[] locales = LocaleSets.toLocaleArray(localeSet);
      String input = rewrite ? RewriteChain.rewrite(text) : text;
      Set<DetectionCandidate> patterns = this.collectPatterns(input, locales);
      // The comparator negates compareTo, so the TreeSet iterates from the greatest candidate
      // downward and its first element is the top-ranked one. Candidates that compare equal are
      // merged, leaving only one of them.
      Set<DetectionCandidate> resolved = new TreeSet<>((first, second) -> first.compareTo(second) * -1);
      Iterator<DetectionCandidate> iterator = patterns.iterator();

      // when mode is set, the first pass runs before the bounds check
      boolean skipCheck = mode != 0;
      while (skipCheck || iterator.hasNext()) {
         skipCheck = false;
         DetectionCandidate candidate = iterator.next();
         // Candidates without a result cannot be extended, so they are skipped before the more
         // costly second search.
         if (!candidate.hasResult()) {
            continue;
         }

         DetectionCandidate result = this.resolveCandidate(locales, input, candidate);
         if (!result.hasResult()) {
            continue;
         }

         resolved.add(result);
         // With mode 0 the loop stops at the first candidate that resolves. With any other mode it
         // resolves every candidate and lets the TreeSet ordering choose among them.
         if (resolved.size() == 1 && mode == 0) {
            break;
         }
      }

      if (!resolved.isEmpty()) {
         return resolved.iterator().next().toEntry();
      } else {
         // Nothing resolved, so two simpler results compete: the plain best match for the whole
         // input and the first combination from collectPatterns.
         DetectionCandidate best = this.findBest(input, locales);
         DetectionCandidate first = patterns.iterator().next();
         if (best.hasResult() && first.hasResult()) {
            DetectionCandidate chosen = first;
            // The longer pattern string wins and a tie keeps first. For example, a first of length
            // 5 against a best of length 10 picks best.
            if (first.getResult().toPatternString().length() < best.getResult().toPatternString().length()) {
               chosen = best;
            }
            return chosen.toEntry();
         } else if (first.hasResult()) {
            return first.toEntry();
         } else if (best.hasResult()) {
            return best.toEntry();
         } else {
            DetectedPattern empty = (new DetectionCandidate()).toEntry();
            // When AbstractTask.active is set, a total miss raises the shared static mode. Every
            // later call then takes the mode-dependent branches in all loops of this class.
            if (AbstractTask.active) {
               mode++;
               DetectedPattern.mode = mode;
            }

            return empty;
         }
      }
   }

   /**
    * Tries the candidate's text first and joins with reversed = true. Only if that produces
    * nothing does it try the label with reversed = false. An empty DetectionCandidate signals that
    * neither worked.
    */
   private DetectionCandidate resolveCandidate(Locale[] locales, String text, DetectionCandidate candidate) {
      DetectionCandidate byText = this.findBestForText(candidate, locales);
      if (byText.hasResult()) {
         DetectionCandidate built = this.buildMatches(locales, text, candidate, byText, true);
         if (built.hasResult()) {
            return built;
         }
      }

      DetectionCandidate byLabel = this.findBestForLabel(candidate, locales);
      if (byLabel.hasResult()) {
         DetectionCandidate built = this.buildMatches(locales, text, candidate, byLabel, false);
         return built.hasResult() ? built : new DetectionCandidate();
      } else {
         return new DetectionCandidate();
      }
   }

   /**
    * Builds two-part patterns from candidate and other, joined by each connector, and searches the
    * full text for them with a fresh extractor. Only the best hit of this extractor is returned.
    */
   private DetectionCandidate buildMatches(Locale[] locales, String text, DetectionCandidate candidate, DetectionCandidate other, boolean reversed) {
      int mode = DetectedPattern.mode;
      Locale[] targetLocales;
      // When both parts share a locale, only that locale is tried, which avoids a loop over every
      // locale. A nonzero mode or differing locales widen the search to all given locales.
      if (candidate.getLocale().equals(other.getLocale())) {
         targetLocales = new Locale[]{candidate.getLocale()};
         if (mode != 0) {
            targetLocales = locales;
         }
      } else {
         targetLocales = locales;
      }

      DateExtractor extractor = new DateExtractor(text);
      String pattern = candidate.getResult().toPatternString().toLowerCase();
      boolean plain = !pattern.contains("") && !pattern.contains("") && !pattern.contains(" ");
      for (int localeIndex = 0; (mode != 0 && localeIndex == 0) || localeIndex < targetLocales.length; localeIndex++) {
         Locale locale = targetLocales[localeIndex];
         for (int connectorIndex = 0; (mode != 0 && connectorIndex == 0) || connectorIndex < CONNECTORS.length; connectorIndex++) {
            String connector = CONNECTORS[connectorIndex];
            if (plain || !connector.equals("") || mode != 0) {
               DatePattern match;
               // reversed places other's result before candidate's. Under a nonzero mode that
               // order is replaced, so the candidate always comes first.
               if (reversed) {
                  match = new DatePattern(locale, connector, other.getResult(), candidate.getResult());
                  if (mode != 0) {
                     match = new DatePattern(locale, connector, candidate.getResult(), other.getResult());
                  }
               } else {
                  match = new DatePattern(locale, connector, candidate.getResult(), other.getResult());
               }
               extractor.search(match);
               // Suffix variants are tried right after each search, so they build on whatever is
               // the extractor's best at that moment.
               this.addSuffixes(extractor);
            }
         }
      }

      return extractor.getFirst();
   }

   /**
    * Extends the current best match by a space and one keyword from LEADING_PARTS. It skips this
    * when the best pattern string already contains TOKENS[0], which keeps the suffix from being
    * added twice.
    */
   private void addSuffixes(DateExtractor extractor) {
      int mode = DetectedPattern.mode;
      DetectionCandidate first = extractor.getFirst();
      // The result is wrapped in a new DatePattern only to get its pattern string for the
      // containment test.
      if (first.hasResult() && !new DatePattern(first.getResult()).toPatternString().contains(TOKENS[0])) {
         for (int index = 0; (mode != 0 && index == 0) || index < LEADING_PARTS.length; index++) {
            String part = LEADING_PARTS[index];
            extractor.search(new DatePatternFormatBuilder(first.getResult()).addLiteral(" ").addKeyword(part).build());
         }
      }
   }

   /**
    * Tries every combination of locale, separator, leading, middle and trailing part. That is 5 ×
    * 2 × 2 × 2 = 40 addPatterns calls per locale. When hasLocaleToken holds, each combination adds
    * 1 × 4 = 4 more calls with extra parts.
    */
   public Set<DetectionCandidate> collectPatterns(String text, Locale[] locales) {
      int mode = DetectedPattern.mode;
      DateExtractor extractor = new DateExtractor(text);
      for (int localeIndex = 0; (mode != 0 && localeIndex == 0) || localeIndex < locales.length; localeIndex++) {
         Locale locale = locales[localeIndex];
         // The token test is computed once per locale, because it depends only on text and locale
         // and not on the inner loop indices.
         boolean hasToken = this.hasLocaleToken(text, locale);
         for (int separatorIndex = 0; (mode != 0 && separatorIndex == 0) || separatorIndex < SEPARATORS.length; separatorIndex++) {
            String separator = SEPARATORS[separatorIndex];
            for (int leadingIndex = 0; (mode != 0 && leadingIndex == 0) || leadingIndex < LEADING_PARTS.length; leadingIndex++) {
               String leading = LEADING_PARTS[leadingIndex];
               for (int middleIndex = 0; (mode != 0 && middleIndex == 0) || middleIndex < MIDDLE_PARTS.length; middleIndex++) {
                  String middle = MIDDLE_PARTS[middleIndex];
                  for (int trailingIndex = 0; (mode != 0 && trailingIndex == 0) || trailingIndex < TRAILING_PARTS.length; trailingIndex++) {
                     String trailing = TRAILING_PARTS[trailingIndex];
                     this.addPatterns(extractor, separator, locale, leading, middle, trailing, null, null);
                     if (hasToken) {
                        for (int extraIndex = 0; (mode != 0 && extraIndex == 0) || extraIndex < EXTRA_PARTS.length; extraIndex++) {
                           String extra = EXTRA_PARTS[extraIndex];
                           for (int extraSeparatorIndex = 0; (mode != 0 && extraSeparatorIndex == 0) || extraSeparatorIndex < EXTRA_SEPARATORS.length; extraSeparatorIndex++) {
                              String extraSeparator = EXTRA_SEPARATORS[extraSeparatorIndex];
                              DetectionCandidate before = extractor.getFirst();
                              this.addPatterns(extractor, separator, locale, leading, middle, trailing, extraSeparator, extra);
                              DetectionCandidate after = extractor.getFirst();
                              // after != before compares references, so any new object returned by
                              // getFirst counts as a change. The first extra-part search that
                              // changes the best match ends the whole enumeration early, after the
                              // locale fallbacks are added.
                              if (after.hasResult() && after != before) {
                                 this.addLocaleFallbacks(extractor, locales);
                                 return extractor.getAll();
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // The fallbacks are added on both exits, so the returned set always includes the tag-based
      // patterns for every locale.
      this.addLocaleFallbacks(extractor, locales);
      return extractor.getAll();
   }

   /**
    * Adds the fixed fallback patterns from addTagFallbacks once for each locale.
    */
   private void addLocaleFallbacks(DateExtractor extractor, Locale[] locales) {
      int mode = DetectedPattern.mode;
      for (int index = 0; (mode != 0 && index == 0) || index < locales.length; index++) {
         this.addTagFallbacks(locales[index], extractor);
      }
   }

   /**
    * Searches the three parts in their given order and in reverse, expanded for the locale and
    * joined to the optional extra part. extraSeparator and extra are null when collectPatterns
    * calls without extras.
    */
   private void addPatterns(DateExtractor extractor, String separator, Locale locale, String leading, String middle, String trailing, String extraSeparator, String extra) {
      extractor.search(LocaleSets.join(LocaleSets.expand(locale, separator, new String[]{leading, middle, trailing}), extraSeparator, new String[]{extra}));
      // For a country matching TOKENS[2], ignoring case, the middle-trailing-leading order is
      // tried. The reverse order is added there only under a nonzero mode. Other countries get
      // only the reverse order.
      if (locale.getCountry().equalsIgnoreCase(TOKENS[2])) {
         extractor.search(LocaleSets.join(LocaleSets.expand(locale, separator, new String[]{middle, trailing, leading}), extraSeparator, new String[]{extra}));
         if (DetectedPattern.mode != 0) {
            extractor.search(LocaleSets.join(LocaleSets.expand(locale, separator, new String[]{trailing, middle, leading}), extraSeparator, new String[]{extra}));
         }
      } else {
         extractor.search(LocaleSets.join(LocaleSets.expand(locale, separator, new String[]{trailing, middle, leading}), extraSeparator, new String[]{extra}));
      }

      // With a space separator, the leading part is also tried after middle and trailing, joined
      // through TOKENS[3]. If middle equals TOKENS[1], three shorter composed sequences are tried
      // as well.
      if (separator.equals(" ")) {
         extractor.search(LocaleSets.join(LocaleSets.join(LocaleSets.expand(locale, separator, new String[]{middle, trailing}), TOKENS[3], new String[]{leading}), extraSeparator, new String[]{extra}));
         if (TOKENS[1].equals(middle)) {
            extractor.search(LocaleSets.compose(locale, separator, new String[]{middle, trailing}));
            extractor.search(LocaleSets.compose(locale, separator, new String[]{trailing, middle}));
            extractor.search(LocaleSets.compose(locale, separator, new String[]{middle}));
         }
      }

   }

   /**
    * Reports whether the text contains any of the locale's era names followed by a space, ignoring
    * case. A name at the very end of the text, with no space after it, does not count. A true
    * result lets collectPatterns try the extra parts.
    */
   private boolean hasLocaleToken(String text, Locale locale) {
      int mode = DetectedPattern.mode;
      String[] names = DateSymbols.eraNames(locale);
      for (int index = 0; (mode != 0 && index == 0) || index < names.length; index++) {
         String name = names[index];
         if (StringUtils.containsIgnoreCase(text, name + " ")) {
            return true;
         }
      }

      return false;
   }

   /**
    * Adds three fixed keyword sequences built from TOKENS entries and joined by spaces. These
    * serve as last-resort patterns for the locale.
    */
   private void addTagFallbacks(Locale locale, DateExtractor extractor) {
      extractor.search(newBuilder(locale).addKeyword(TOKENS[5]).addLiteral(" ").addKeyword(TOKENS[8]).build());
      extractor.search(newBuilder(locale).addKeyword(TOKENS[7]).addLiteral(" ").addKeyword(TOKENS[4]).addLiteral(" ").addKeyword("").build());
      extractor.search(newBuilder(locale).addKeyword(TOKENS[6]).addLiteral(" ").addKeyword("").build());
   }

   private static DatePatternFormatBuilder newBuilder(Locale locale) {
      return new DatePatternFormatBuilder(locale);
   }

   // decodes the string tables
   static {
      // The locals collect each finished table, and the static finals are assigned only after the
      // state machine below completes.
      String marker = null;
      String[] separators = null;
      String[] leadingParts = null;
      String[] middleParts = null;
      String[] trailingParts = null;
      String[] extraParts = null;
      String[] extraSeparators = null;
      String[] connectors = null;
      String[] tokens = null;

      // table is the array being filled and slot is the next index to write. target always refers
      // to the same array as table while a table is being built.
      String[] table = new String[9];
      String[] target = table;
      int slot = 0;
      String encoded = "";
      // step picks the switch case that runs when the current string is done. The sequence starts
      // at 8, then goes through -1 (the default case), then 0 to 19, and ends with break decode.
      int step = 8;
      decode:
      while (true) {
         int current = step;
         char[] chars = encoded.toCharArray();
         int limit = chars.length;
         int pos = 0;
         boolean decoding = false;
         // The inner loop alternates between two states. When decoding is false it checks for the
         // end of the string, otherwise it sets the flag. When the flag is set it XORs one
         // character and advances pos.
         while (true) {
            if (decoding) {
               int key;
               // The key is one of five fixed values chosen by pos % 5, so the key repeats every
               // five characters.
               switch (pos % 5) {
                  case 0:
                     key = 59;
                     break;
                  case 1:
                     key = 86;
                     break;
                  case 2:
                     key = 111;
                     break;
                  case 3:
                     key = 48;
                     break;
                  default:
                     key = 74;
                     break;
               }
               chars[pos] = (char) (chars[pos] ^ key);
               pos++;
               decoding = false;
               continue;
            }
            if (limit <= pos) {
               // The decoded characters are interned, so equal strings share one instance.
               String decoded = new String(chars).intern();
               // Each case stores the decoded string at slot and moves slot forward. When a table
               // is full, the case publishes it and starts the next one. Some slots are set
               // directly as literals rather than decoded.
               switch (current) {
                  case 0:
                     target[slot] = decoded;
                     target = table;
                     slot = 2;
                     encoded = "";
                     step = 1;
                     continue decode;
                  case 1:
                     target[slot] = decoded;
                     target = table;
                     slot = 3;
                     encoded = "";
                     step = 2;
                     continue decode;
                  case 2:
                     target[slot] = decoded;
                     target = table;
                     slot = 4;
                     encoded = "";
                     step = 3;
                     continue decode;
                  case 3:
                     target[slot] = decoded;
                     target = table;
                     slot = 5;
                     encoded = "";
                     step = 4;
                     continue decode;
                  case 4:
                     target[slot] = decoded;
                     target = table;
                     slot = 6;
                     encoded = "";
                     step = 5;
                     continue decode;
                  case 5:
                     target[slot] = decoded;
                     target = table;
                     slot = 7;
                     encoded = "";
                     step = 6;
                     continue decode;
                  case 6:
                     target[slot] = decoded;
                     target = table;
                     slot = 8;
                     encoded = "";
                     step = 7;
                     continue decode;
                  case 7:
                     target[slot] = decoded;
                     // The default case filled slot 0 and cases 0 to 7 filled slots 1 to 8,
                     // completing the 9-entry TOKENS table. SEPARATORS is set as a literal array
                     // at the same point.
                     tokens = table;
                     separators = new String[]{" ", "", "", "", ""};
                     table = new String[2];
                     target = table;
                     slot = 0;
                     encoded = "";
                     step = 9;
                     continue decode;
                  case 8:
                     marker = decoded;
                     encoded = "";
                     step = -1;
                     continue decode;
                  case 9:
                     target[slot] = decoded;
                     target = table;
                     slot = 1;
                     encoded = "";
                     step = 10;
                     continue decode;
                  case 10:
                     target[slot] = decoded;
                     leadingParts = table;
                     table = new String[2];
                     target = table;
                     slot = 0;
                     encoded = "";
                     step = 11;
                     continue decode;
                  case 11:
                     target[slot] = decoded;
                     target = table;
                     slot = 1;
                     encoded = "";
                     step = 12;
                     continue decode;
                  case 12:
                     target[slot] = decoded;
                     middleParts = table;
                     table = new String[2];
                     target = table;
                     slot = 0;
                     encoded = "";
                     step = 13;
                     continue decode;
                  case 13:
                     target[slot] = decoded;
                     // TRAILING_PARTS gets one decoded entry and one literal entry. EXTRA_PARTS is
                     // a literal array, and EXTRA_SEPARATORS starts with three literals and waits
                     // for its fourth entry from case 14.
                     table[1] = "";
                     trailingParts = table;
                     extraParts = new String[]{""};
                     table = new String[4];
                     table[0] = "";
                     table[1] = "";
                     table[2] = " ";
                     target = table;
                     slot = 3;
                     encoded = "";
                     step = 14;
                     continue decode;
                  case 14:
                     target[slot] = decoded;
                     extraSeparators = table;
                     // CONNECTORS has 11 entries. Cases 15 to 19 decode slots 2 and 5 to 8, and
                     // the remaining slots are literals.
                     table = new String[11];
                     table[0] = " ";
                     table[1] = "";
                     target = table;
                     slot = 2;
                     encoded = "";
                     step = 15;
                     continue decode;
                  case 15:
                     target[slot] = decoded;
                     table[3] = "";
                     table[4] = "";
                     target = table;
                     slot = 5;
                     encoded = "";
                     step = 16;
                     continue decode;
                  case 16:
                     target[slot] = decoded;
                     target = table;
                     slot = 6;
                     encoded = "";
                     step = 17;
                     continue decode;
                  case 17:
                     target[slot] = decoded;
                     target = table;
                     slot = 7;
                     encoded = "";
                     step = 18;
                     continue decode;
                  case 18:
                     target[slot] = decoded;
                     target = table;
                     slot = 8;
                     encoded = "";
                     step = 19;
                     continue decode;
                  case 19:
                     target[slot] = decoded;
                     table[9] = "";
                     table[10] = "";
                     connectors = table;
                     // This is the only exit from the state machine. It is reached after every
                     // table has been assigned.
                     break decode;
                  default:
                     target[slot] = decoded;
                     target = table;
                     slot = 1;
                     encoded = "";
                     step = 0;
                     continue decode;
               }
            }
            decoding = true;
         }
      }

      // The finals are assigned once, in one place, because a static final must be definitely
      // assigned exactly once.
      MARKER = marker;
      SEPARATORS = separators;
      LEADING_PARTS = leadingParts;
      MIDDLE_PARTS = middleParts;
      TRAILING_PARTS = trailingParts;
      EXTRA_PARTS = extraParts;
      EXTRA_SEPARATORS = extraSeparators;
      CONNECTORS = connectors;
      TOKENS = tokens;
   }
}
