/*
 * Searches the provider's text for date patterns by trying every supplied locale and building
 * candidate DatePattern objects from fixed token tables. For each locale that is worth trying, it
 * computes three flags, builds a base pattern and grows it through chained stages (prefix,
 * weekday, primary, secondary, fallback, exclusion and key stages). Each stage appends tokens and
 * keeps only the candidates that the provider's tryParse accepts. Surviving candidates pass a
 * token consistency check in validateAndAdd and are then handed to the provider's search. The
 * flags are instance fields, so they must be set in processLocales before the stages that read
 * them run.
 */
package com.lannevan.core.kernel.datepattern;

import com.lannevan.core.api.datepattern.DatePatternFormatBuilder;
import com.lannevan.core.api.datepattern.LocaleSets;
import com.lannevan.core.api.datepattern.DatePattern;
import com.lannevan.core.api.datepattern.DatePatternSymbol;
import com.lannevan.core.api.text.PatternQuoter;
import com.lannevan.core.kernel.datepattern.tokens.DateSymbols;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class LocaleResolver {
  /**
   * Supplies the text to scan, tests candidates with tryParse and receives the accepted ones
   * through search.
   */
  private final DateExtractor localeProvider;

  /**
   * Set per locale: true only when a zone name first seen for this locale occurs in the lowercased
   * text. While false, isExcludedKey drops zoneName.
   */
  private boolean exactMatch;

  /**
   * Set per locale from matchesPattern. While false, isExcludedKey drops eraName.
   */
  private boolean dateMatch;

  /**
   * Set per locale from matchesLocaleName. While false, applyFallbacks skips the weekday patterns
   * that isOptionalFormat recognises.
   */
  private boolean localeMatched;

  private static final String[] prefixPatterns = { "", "" };

  private static final String[] primaryPatterns = { decode("") };

  private static final String[] secondaryPatterns = { decode("") };

  private static final String[] tertiaryPatterns = { decode(""), decode(""), "" };

  private static final String[] fallbackPatterns = { "", "", "", "" };

  private static final String[] separatorPatterns = { decode("") };

  private static final String zoneName = DatePatternSymbol.z.name();

  private static final String eraName = DatePatternSymbol.X.name();

  /**
   * Zone key first, then era key. Each use filters them through isExcludedKey, so zero, one or
   * both are appended.
   */
  private static final String[] keyOptions = {
    com.lannevan.core.kernel.datepattern.LocaleResolver.zoneName,
    com.lannevan.core.kernel.datepattern.LocaleResolver.eraName };

  private static final String[] skeletonPatterns = { " ", "", decode(""), "" };

  private static final String[] monthPatterns = { "", "", " ", decode("") };

  private static final String[] weekdayPatterns = { decode(""), decode(""), decode(""), decode("") };

  /**
   * Read by position: 0 by hasFlagOne, 1 by hasTagOne, 2 and 3 by hasFlagTwo, 4 and 5 by
   * isOptionalFormat, 6 and 7 as exception messages, 8 and 9 by hasFlagThree, and 10 as the regex
   * fragment in matchesLocaleName.
   */
  private static final String[] exclusionKeys = {
    decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""), decode("") };

  // Reverses the XOR scrambling applied to the string constants.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      // The key repeats with period five, so positions 0, 5 and 10 share one key; position 7 gives
      // 7 % 5 = 2 and takes key 31.
      switch (index % 5) {
        case 0:
          key = 118;
          break;
        case 1:
          key = 30;
          break;
        case 2:
          key = 31;
          break;
        case 3:
          key = 13;
          break;
        default:
          key = 59;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    // Interning makes equal results share a single instance.
    return new String(chars).intern();
  }

  public LocaleResolver(DateExtractor provider) {
    super();
    this.localeProvider = provider;
  }

  void applyLocales(Locale[] locales) {
    // With empty text no locale is examined, so the flags keep their earlier values.
    if (localeProvider.getText().isEmpty()) {
      return;
    }
    processLocales(locales);
  }

  private boolean containsAnyToken(Set<String> tokens, String text) {
    for (String token : tokens) {
      if (text.contains(token)) {
        return true;
      }
    }
    return false;
  }

  private void processLocales(Locale[] availableLocales) {
    // Compares am/pm name lists by value through List equality, so a locale with the same names as
    // an earlier one adds nothing through this set.
    Set<List<String>> previousZoneTags = new HashSet<List<String>>();
    Set<String> discoveredTags = new HashSet<String>();
    String lowerText = localeProvider.getText().toLowerCase();

    for (final Locale innerLocale : availableLocales) {
      boolean containsMatch = false;
      // Reset here so one locale's zone match does not carry over to the next locale.
      exactMatch = false;
      Set<String> newTags = collectNewTags(innerLocale, discoveredTags);
      // Each zone name counts only for the first locale that yields it. For example, if locale A
      // gives {x, y} and locale B gives {y, z}, B's new tags are just {z}.
      discoveredTags.addAll(newTags);

      if (containsAnyToken(newTags, lowerText)) {
        containsMatch = true;
        exactMatch = true;
      }

      // The set starts empty, so the first locale always has a new am/pm list and is always
      // processed even if none of its zone names appear in the text.
      List<String> zonePeriodTags = Arrays.asList(DateSymbols.amPmNames(innerLocale));
      if (!previousZoneTags.contains(zonePeriodTags)) {
        previousZoneTags.add(zonePeriodTags);
        containsMatch = true;
      }

      if (containsMatch) {
        DatePattern baseParts = new DatePattern(innerLocale);
        // Both flags must be ready before applyPrimaryPatterns, because the later stages read
        // them.
        dateMatch = matchesPattern(baseParts);
        localeMatched = matchesLocaleName(baseParts);
        applyPrimaryPatterns(baseParts);
      }
    }
  }

  private Set<String> collectNewTags(Locale innerLocale, Set<String> exclusions) {
    Set<String> providerNames = DateSymbols.zoneNames(innerLocale);
    // Removes the exclusions from the very set that zoneNames returned and returns that set.
    providerNames.removeAll(exclusions);
    return providerNames;
  }

  private void applyPrimaryPatterns(DatePattern baseCandidate) {
    for (String prefixTemplate : com.lannevan.core.kernel.datepattern.LocaleResolver.prefixPatterns) {
      DatePattern firstCandidate = buildPattern(baseCandidate, prefixTemplate);
      applyFallbacks(firstCandidate);
    }
  }

  private void applyFallbacks(DatePattern parameters) {
    for (String weekdayPattern : com.lannevan.core.kernel.datepattern.LocaleResolver.weekdayPatterns) {
      // A weekday pattern is skipped only when both hold: the am/pm check failed and the pattern
      // is one of the two optional formats.
      boolean specialCase = !localeMatched && isOptionalFormat(weekdayPattern);
      if (!specialCase) {
        DatePattern primaryCandidate = LocaleSets.append(parameters, new String[] { weekdayPattern });
        applySecondaryVariants(primaryCandidate);
      }
    }
  }

  private void applySecondaryVariants(DatePattern pattern) {
    for (String primaryPattern : com.lannevan.core.kernel.datepattern.LocaleResolver.primaryPatterns) {
      DatePattern secondaryCandidate = LocaleSets.append(pattern, new String[] { primaryPattern });
      // A candidate that fails tryParse is dropped here, together with every longer candidate that
      // would have been built from it.
      if (matchesProvider(secondaryCandidate)) {
        applyTertiaryVariants(secondaryCandidate);
        if (secondaryCandidate.toPatternString().equals("")) {
          addBaseVariant(secondaryCandidate);
        }
      }
    }
  }

  private void applyTertiaryVariants(DatePattern existing) {
    for (String finalFormat : com.lannevan.core.kernel.datepattern.LocaleResolver.secondaryPatterns) {
      DatePattern tertiaryCandidate = LocaleSets.append(existing, new String[] { finalFormat });
      if (matchesProvider(tertiaryCandidate)) {
        applyFallbackVariants(tertiaryCandidate);
      }
    }
  }

  private void applyFallbackVariants(DatePattern pattern) {
    DatePattern baseCandidate = new DatePattern(pattern);
    addBaseVariant(baseCandidate);
    // Fallback branches are tried only when the pattern ends with the token at exclusionKeys[1].
    // The base variant is added in either case.
    if (hasTagOne(pattern)) {
      for (String variant : com.lannevan.core.kernel.datepattern.LocaleResolver.fallbackPatterns) {
        DatePattern variantCandidate = buildPattern(pattern, variant);
        applyTertiaryBases(variantCandidate);
      }
    }
  }

  private void applyTertiaryBases(DatePattern pattern) {
    // Tokens are tried in table order, and each probe is checked with tryParse.
    for (String formatToken : com.lannevan.core.kernel.datepattern.LocaleResolver.tertiaryPatterns) {
      DatePattern probe = LocaleSets.append(pattern, new String[] { formatToken });
      if (matchesProvider(probe)) {
        addBaseVariant(probe);
        // Only the first accepted separator is used.
        return;
      }
    }
  }

  private void addBaseVariant(DatePattern base) {
    // Later stages work on this copy, so the caller's pattern is not passed on to them.
    DatePattern working = new DatePattern(base);
    applyExclusions(working);
    addIfPatternMatch(working);
  }

  private void addIfPatternMatch(DatePattern specificPattern) {
    // Only patterns containing the token at exclusionKeys[8] or [9] are submitted and extended
    // with month and key variants.
    if (hasFlagThree(specificPattern)) {
      validateAndAdd(specificPattern);
      applyKeyPatterns(specificPattern);
    }
  }

  private void applyKeyPatterns(DatePattern pattern) {
    // Each month pattern is paired with each allowed key, which gives up to 4 × 2 = 8 submissions
    // per call.
    for (String monthPattern : com.lannevan.core.kernel.datepattern.LocaleResolver.monthPatterns) {
      DatePattern candidate = buildPattern(pattern, monthPattern);
      applySkeletonPatterns(candidate);
    }
  }

  private DatePattern buildPattern(DatePattern source, String targetKey) {
    return new DatePatternFormatBuilder(source)
        .addKeyword(targetKey)
        .build();
  }

  private boolean isExcludedKey(String key) {
    // For example, with exactMatch false and dateMatch true, only eraName passes this check.
    if (!exactMatch && key.equals(zoneName)) {
      return true;
    }
    if (!dateMatch && key.equals(eraName)) {
      return true;
    }
    return false;
  }

  private void applySkeletonPatterns(DatePattern skeletonCandidate) {
    for (String patternKey : com.lannevan.core.kernel.datepattern.LocaleResolver.keyOptions) {
      if (isExcludedKey(patternKey)) {
        continue;
      }

      DatePattern finalCandidate = LocaleSets.append(skeletonCandidate, new String[] { patternKey });
      validateAndAdd(finalCandidate);
    }
  }

  private void applyExclusions(DatePattern pattern) {
    // Combined and prefixed variants are built only for patterns containing the token at
    // exclusionKeys[2] or [3].
    if (hasFlagTwo(pattern)) {
      addCombinedVariants(pattern);
      addPrefixedVariants(pattern);
    }
  }

  private void addPrefixedVariants(DatePattern pattern) {
    // Four skeleton entries times one separator give four submissions.
    for (final String skeleton : com.lannevan.core.kernel.datepattern.LocaleResolver.skeletonPatterns) {
      for (final String separatorPattern : com.lannevan.core.kernel.datepattern.LocaleResolver.separatorPatterns) {
        final DatePattern prefixed = LocaleSets.appendAfter(pattern, skeleton, new String[] { separatorPattern });
        validateAndAdd(prefixed);
      }
    }
  }

  private void addCombinedVariants(DatePattern pattern) {
    for (final String skeletonPattern : com.lannevan.core.kernel.datepattern.LocaleResolver.skeletonPatterns) {
      for (final String separatorPattern : com.lannevan.core.kernel.datepattern.LocaleResolver.separatorPatterns) {
        DatePattern combined = LocaleSets.appendAfter(pattern, skeletonPattern, new String[] { separatorPattern });

        // For each allowed key, two orderings are submitted: month plus key after the combined
        // pattern, and skeleton plus separator after the month-keyed pattern. With both keys
        // allowed this gives 4 × 1 × 4 × 2 × 2 = 64 submissions.
        for (final String monthPattern : com.lannevan.core.kernel.datepattern.LocaleResolver.monthPatterns) {
          for (final String key : com.lannevan.core.kernel.datepattern.LocaleResolver.keyOptions) {
            if (!isExcludedKey(key)) {
              validateAndAdd(LocaleSets.appendAfter(combined, monthPattern, new String[] { key }));
              validateAndAdd(LocaleSets.appendAfter(
                  LocaleSets.appendAfter(pattern, monthPattern, new String[] { key }),
                  skeletonPattern, new String[] { separatorPattern }));
            }
          }
        }
      }
    }
  }

  private boolean hasFlagOne(DatePattern candidateQuery) {
    return candidateQuery.containsToken(com.lannevan.core.kernel.datepattern.LocaleResolver.exclusionKeys[0]);
  }

  private boolean hasFlagTwo(DatePattern matchQuery) {
    if (matchQuery
        .containsToken(com.lannevan.core.kernel.datepattern.LocaleResolver.exclusionKeys[2])) {
      return true;
    }
    if (matchQuery
        .containsToken(com.lannevan.core.kernel.datepattern.LocaleResolver.exclusionKeys[3])) {
      return true;
    }
    return false;
  }

  private boolean hasFlagThree(DatePattern m) {
    if (m.containsToken(com.lannevan.core.kernel.datepattern.LocaleResolver.exclusionKeys[8])) {
      return true;
    }
    if (m.containsToken(com.lannevan.core.kernel.datepattern.LocaleResolver.exclusionKeys[9])) {
      return true;
    }
    return false;
  }

  private boolean hasTagOne(DatePattern locationData) {
    // Unlike the other checks, this one tests only the final token, not any position.
    return locationData.endsWithToken(com.lannevan.core.kernel.datepattern.LocaleResolver.exclusionKeys[1]);
  }

  private boolean matchesProvider(DatePattern match) {
    // tryParse is the pruning test that all stages share.
    return localeProvider.tryParse(match);
  }

  private boolean isOptionalFormat(String value) {
    if (value.equals(com.lannevan.core.kernel.datepattern.LocaleResolver.exclusionKeys[5])) {
      return true;
    }
    if (value.equals(com.lannevan.core.kernel.datepattern.LocaleResolver.exclusionKeys[4])) {
      return true;
    }
    return false;
  }

  private void validateAndAdd(DatePattern pattern) {
    // Rejects a pattern that has a flag-three token together with the flag-one token. It also
    // rejects a pattern that has a flag-two token without the flag-one token. In both cases an
    // IllegalArgumentException is thrown and the pattern never reaches search.
    if (hasFlagThree(pattern) && hasFlagOne(pattern)) {
      throw new IllegalArgumentException(
          com.lannevan.core.kernel.datepattern.LocaleResolver.exclusionKeys[6]);
    }
    if (hasFlagTwo(pattern) && !hasFlagOne(pattern)) {
      throw new IllegalArgumentException(
          com.lannevan.core.kernel.datepattern.LocaleResolver.exclusionKeys[7]);
    }
    localeProvider.search(pattern);
  }

  private boolean matchesLocaleName(DatePattern patternMatch) {
    // Returns true at the first am/pm name that matches. An empty name array gives false.
    String[] ampmNames = DateSymbols.amPmNames(patternMatch.getLocale());
    for (String token : ampmNames) {
      String descriptor = localeProvider.getText().toLowerCase();
      // Quoting makes any regex metacharacters in the name match literally. The name is lowercased
      // to line up with the lowercased text.
      String escapedToken = PatternQuoter.quote(token.toLowerCase());

      // The pattern is the name, then the exclusionKeys[10] fragment, then the same name again,
      // and it is searched anywhere in the text.
      final Pattern labelPattern = Pattern.compile(escapedToken
          + com.lannevan.core.kernel.datepattern.LocaleResolver.exclusionKeys[10]
          + escapedToken
          + "");

      if (labelPattern.matcher(descriptor).find()) {
        return true;
      }
    }
    return false;
  }

  private boolean matchesPattern(DatePattern patternDef) {
    // Only the locale of patternDef is used. The candidate holds just the eraName keyword, so the
    // result tells whether that keyword parses against the text for this locale.
    DatePattern candidate = new DatePatternFormatBuilder(patternDef.getLocale())
        .addKeyword(com.lannevan.core.kernel.datepattern.LocaleResolver.eraName)
        .build();
    return matchesProvider(candidate);
  }
}
