/*
 * Rewrites a regular expression for awk according to an AwkNonAsciiMatching mode. translate and
 * translateRaw both create an instance and run convertPattern, which passes the text through
 * negation substitution, a literal replacement table chosen by mode, removal of inner bracket
 * levels, RangeExpander.expandText and negation marker restoration, in that order. translate also
 * applies normalize to the result. Every table, marker and encoded string is static, built once by
 * the two static initializers when the class loads, and shared by all calls.
 */
package com.lannevan.core.shell.expansion;

import com.lannevan.core.api.detection.DetectionResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Converts a regular expression to a form accepted by awk.
 *
 * Operations depend on the
 * {@link DetectionResult.AwkNonAsciiMatching} mode that is passed in.
 */
public class AwkRegexTranslator

{

	/**
	 * Negation marker and replacement pairs, set in the second static initializer before
	 * negationReplacements stores the markers as values.
	 */
	private static String negationCloseReplacement;
	private static String negationOpenReplacement;
	private static String negationOpenMarker;
	private static String negationCloseMarker;
	private static Map<String, String> octalReplacements;
	private static Map<String, String> notSupportedReplacements;
	private static Map<String, String> negationReplacements;
	/**
	 * Shared mutable flag that QuantifierParser also toggles; when true, the loops in
	 * applyTableReplacements and stripNestedBrackets enter their first pass without first checking
	 * that the table or the string has an element.
	 */
	public static boolean skipDecoding;

	public static String translate(
			String regex,
			DetectionResult.AwkNonAsciiMatching mode) {
		// translateRaw runs the same conversion without this normalize step.
		return normalize(new AwkRegexTranslator().convertPattern(regex, mode));
	}
	/**
	 * Six strings filled by the first static initializer; indices 0 to 4 feed substituteNegation
	 * and index 5 is used by normalize.
	 */
	private static final String[] encodedStrings;
	private static String normalize(String expression) {
		return expression.replaceAll("", encodedStrings[5]);
	}

	public static String translateRaw(
			String regex,
			DetectionResult.AwkNonAsciiMatching mode) {
		return new AwkRegexTranslator().convertPattern(regex, mode);
	}

	private String convertPattern(String regex, DetectionResult.AwkNonAsciiMatching mode) {

		// Each step works on the previous step's output; markers go in during the table step and
		// are restored last, so stripNestedBrackets and RangeExpander see the markers rather than
		// the final negation text.
		regex = substituteNegation(regex, mode);
		regex = applyTableReplacements(regex, mode);
		regex = stripNestedBrackets(regex);
		regex = RangeExpander.expandText(regex);
		regex = restoreNegation(regex, mode);
		return regex;

	}

	/**
	 * Acts only in SUPPORTED_NEGATION mode and only when the pattern contains encodedStrings[1].
	 * It builds a comparator from encodedStrings[0] by replacing encodedStrings[3] with the
	 * not-supported table's value for key encodedStrings[4], then replaces every literal
	 * occurrence of encodedStrings[2] with that comparator.
	 */
	private String substituteNegation(String regex, DetectionResult.AwkNonAsciiMatching mode) {
		if ((mode == DetectionResult.AwkNonAsciiMatching.SUPPORTED_NEGATION) && regex.contains(encodedStrings[1])) {
			String comparator = encodedStrings[0].replace(encodedStrings[3],
					notSupportedReplacements.get(encodedStrings[4]));
			regex = regex.replace(encodedStrings[2],
					comparator);
		}
		return regex;
	}

	/**
	 * Applies every entry of the mode's table as a literal, non-regex replacement; the tables are
	 * HashMaps, so the order is unspecified, and if one entry's output contains another entry's
	 * key the result can depend on iteration order.
	 */
	private String applyTableReplacements(String regex, DetectionResult.AwkNonAsciiMatching mode) {
		boolean skip = skipDecoding;
		Iterator<Map.Entry<String, String>> iterator = tableFor(mode).iterator();
		// with the flag set the first entry is taken without checking
		if (skip || iterator.hasNext()) {
			do {
				Map.Entry<String, String> substitution = iterator.next();
				regex = regex.replace(substitution.getKey(), substitution.getValue());
			} while (iterator.hasNext());
		}
		return regex;
	}

	/**
	 * A null mode makes the enum switch throw NullPointerException; any other unlisted mode throws
	 * AssertionError.
	 */
	private static Set<Map.Entry<String, String>> tableFor(DetectionResult.AwkNonAsciiMatching mode) {
		switch (mode) {
			case NOT_SUPPORTED:
				return notSupportedReplacements.entrySet();
			case SUPPORTED_OCTAL:
				return octalReplacements.entrySet();
			case SUPPORTED_NEGATION:
				return negationReplacements.entrySet();
			default:
				throw new AssertionError();
		}
	}

	// keeps only the outermost level of square brackets
	private String stripNestedBrackets(String regex) {
		boolean skip = skipDecoding;
		// braceLevel counts open '[' characters, including the current one, and a bracket is
		// copied only while the level is at most 1. Tracing "[a[b]c]": the first '[' raises the
		// level to 1 and is kept; the inner '[' raises it to 2 and is dropped; 'b' is kept; the
		// inner ']' is dropped at level 2 and then lowers the level to 1; the final ']' is kept.
		// The result is "[abc]". Characters other than brackets are always kept.
		int braceLevel = 0;
		StringBuilder result = new StringBuilder();
		int i = 0;
		// With skipDecoding false, an empty regex skips the loop and yields an empty string.
		if (skip || i < regex.length()) {
			do {
				char ch = regex.charAt(i);
				if (ch == '[')
					braceLevel++;
				if (braceLevel <= 1 || ((ch != '[') && (ch != ']'))) {
					result.append(ch);
				}
				if (ch == ']')
					braceLevel--;
				i++;
			} while (i < regex.length());
		}
		return result.toString();
	}

	private String restoreNegation(String regex, DetectionResult.AwkNonAsciiMatching mode) {
		// Only SUPPORTED_NEGATION puts markers into the pattern, so other modes return their input
		// unchanged.
		if (mode == DetectionResult.AwkNonAsciiMatching.SUPPORTED_NEGATION) {
			regex = regex
					.replace("" + negationOpenMarker + "", negationOpenReplacement)
					.replace("" + negationCloseMarker + "", negationCloseReplacement)
					.replace(negationOpenMarker, negationOpenReplacement)
					.replace(negationCloseMarker, negationCloseReplacement);
		}
		return regex;
	}

	// XOR-decodes an encoded string literal
	private static String xorToString(char[] chars) {
		int i = 0;
		while (i < chars.length) {
			char c = chars[i];
			int xor;
			switch (i % 5) {
			case 0:
				xor = ':';
				break;
			case 1:
				xor = 24;
				break;
			case 2:
				xor = 'i';
				break;
			case 3:
				xor = 'C';
				break;
			default:
				xor = 'P';
				break;
			}
			c ^= xor;
			chars[i] = c;
			i++;
		}
		return new String(chars).intern();
	}

	// single-character literals get their only character pre-masked
	private static char[] toXoredChars(String s) {
		// Arrays of length 0 or of length 2 or more are returned untouched. A one-character array
		// first has its character XORed with 'P', so after xorToString that character has been
		// XORed with both 'P' and ':'.
		char[] chars = s.toCharArray();
		for (;;) {
			if (chars.length >= 2 || chars.length == 0)
				return chars;
			if (chars.length != 0)
				break;
		}
		chars[0] ^= 'P';
		return chars;
	}

	static {
		// Fills the six slots in index order 0 to 5 and assigns the array to the final field only
		// after all of them are set.
		String[] e = new String[6];
		int i = 0;
		e[i++] = xorToString(toXoredChars(""));
		e[i++] = xorToString(toXoredChars(""));
		e[i++] = xorToString(toXoredChars(""));
		e[i++] = xorToString(toXoredChars(""));
		e[i++] = xorToString(toXoredChars(""));
		e[i++] = xorToString(toXoredChars(""));
		encodedStrings = e;
	}

	static {

		{
			// The markers must be assigned here, before negationReplacements stores them as values
			// further down; otherwise those entries would hold null.
			negationOpenReplacement = xorToString(toXoredChars(""));
			negationOpenMarker = xorToString(toXoredChars(""));
			negationCloseReplacement = xorToString(toXoredChars(""));
			negationCloseMarker = xorToString(toXoredChars(""));

			// replacement tables for each AwkNonAsciiMatching mode
			notSupportedReplacements = new HashMap<>();
			notSupportedReplacements.put(xorToString(toXoredChars("")), xorToString(toXoredChars("")));

			notSupportedReplacements.put(xorToString(toXoredChars("")), xorToString(toXoredChars("")));

			notSupportedReplacements.put(xorToString(toXoredChars("")), xorToString(toXoredChars("")));

			notSupportedReplacements.put(xorToString(toXoredChars("")), xorToString(toXoredChars("")));

			notSupportedReplacements.put(xorToString(toXoredChars("")), xorToString(toXoredChars("")));

			notSupportedReplacements.put(xorToString(toXoredChars("")), xorToString(toXoredChars("")));

			notSupportedReplacements.put(xorToString(toXoredChars("")), xorToString(toXoredChars("")));
			// The octal and negation tables start as copies of the fully filled not-supported
			// table, so each holds all of its entries plus its own; a put with an inherited key
			// overrides the value in that copy only.
			octalReplacements = new HashMap<String, String>(notSupportedReplacements);

			octalReplacements.put(xorToString(toXoredChars("")), xorToString(toXoredChars("")));

			octalReplacements.put(xorToString(toXoredChars("")), xorToString(toXoredChars("")));

			octalReplacements.put(xorToString(toXoredChars("")), xorToString(toXoredChars("")));
			negationReplacements = new HashMap<String, String>(notSupportedReplacements);

			negationReplacements.put(xorToString(toXoredChars("")), negationOpenMarker);

			negationReplacements.put(xorToString(toXoredChars("")), xorToString(toXoredChars("")));

			negationReplacements.put(xorToString(toXoredChars("")), negationCloseMarker);
		}

	}

}
