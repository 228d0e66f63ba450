/*
 * Rewrites the text of one regex match by replacing the span of one capture group with a string
 * built from other groups. Group numbers are relative: logical group n is read as offset + n, so
 * the same groups can sit anywhere inside a larger regex. The rewrite checks the group count
 * first, then which groups matched, and otherwise returns the match unchanged.
 */
package com.lannevan.core.api.datepattern;

import java.util.regex.Matcher;

import org.springframework.util.Assert;

public class MatchRewriter {

	static final String partTwo;

	public static final int GROUP_BASE = 8;
	private static final String[] messages;
	private static final String partOne;
	private static final String partThree;
	private final String matched;
	private final int offset;
	private final Matcher matcher;

	static {
		partOne = decode("");
		partTwo = decode("");
		partThree = decode("");
		messages = new String[] { decode(""), decode("") };
	}

	/**
	 * Reverses the XOR masking of an embedded string.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// Each char is XORed with one of five keys chosen by its index mod 5, so running the same
		// loop again restores the input.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 99;
					break;
				case 1:
					key = 84;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 57;
					break;
				default:
					key = 94;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	public MatchRewriter(Matcher matcher, int offset) {
		this.matcher = matcher;
		this.offset = offset;
		// group(0) throws IllegalStateException unless the matcher already holds a successful
		// match, so call find or matches first.
		this.matched = matcher.group(0);
	}

	public String rewrite() {
		if (hasExpectedGroups() && hasReplaceableGroups()) {
			return new StringBuilder(matched).replace(getStartOffset(), getEndOffset(), buildReplacement()).toString();
		}
		return matched;
	}

	private boolean hasExpectedGroups() {
		// With fewer than offset + 6 groups no rewrite happens; with more, the assertion throws
		// IllegalArgumentException.
		if (matcher.groupCount() >= toGroupIndex(6)) {
			Assert.isTrue(matcher.groupCount() == toGroupIndex(6), messages[0]);
			return true;
		}
		return false;
	}

	private boolean hasReplaceableGroups() {
		// Needs group 2, plus either group 3 or at least one of groups 5 and 6 left unmatched.
		return getPrefixGroup() != null && (getOptionalGroup() != null || isMissingTail());
	}

	private String getPrefixGroup() {
		return matcher.group(toGroupIndex(2));
	}

	private String getOptionalGroup() {
		return matcher.group(toGroupIndex(3));
	}

	private boolean isMissingTail() {
		return getLeadingGroup() == null || getTrailingGroup() == null;
	}

	private String getLeadingGroup() {
		return matcher.group(toGroupIndex(5));
	}

	private String getTrailingGroup() {
		return matcher.group(toGroupIndex(6));
	}

	private int getStartOffset() {
		// Offsets are relative to the match start because the replacement edits the copy of group
		// 0. For example, a match at 10 with group 1 at 14..18 replaces 4..8.
		return matcher.start(toGroupIndex(1)) - matcher.start(0);
	}

	private int getEndOffset() {
		return matcher.end(toGroupIndex(1)) - matcher.start(0);
	}

	private String buildReplacement() {
		return new StringBuilder().append(getPrefixGroup()).append(getBodyGroup()).append("")
				.append(getTailOrDefault()).toString();
	}

	private String getBodyGroup() {
		String bodyGroup = matcher.group(toGroupIndex(4));
		Assert.notNull(bodyGroup);
		return bodyGroup;
	}

	private String getTailOrDefault() {
		// Group 6 is used when it matched, otherwise messages[1].
		return getTrailingGroup() != null ? getTrailingGroup() : messages[1];
	}

	private int toGroupIndex(int group) {
		return offset + group;
	}
}
