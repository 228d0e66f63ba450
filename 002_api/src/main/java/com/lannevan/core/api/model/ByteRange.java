/*
 * Fixed byte interval whose length is end minus start, so end works as an exclusive bound.
 * Constructor checks keep start at zero or more and end above start. As a result, every range has
 * a length of at least one.
 */
package com.lannevan.core.api.model;

import com.google.common.base.Preconditions;

public class ByteRange {

	private final long start;
	private final long end;

	private static final String[] strings;
	static {
		String[] encoded = { "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strings[i] = decode(encoded[i]);
		}
	}

	// Decodes a string obfuscated with a repeating five-value XOR key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 22;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 68;
					break;
				default:
					key = 74;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public ByteRange(long end) {
		// Starts at zero, so end must be at least 1; ByteRange(0) fails the check below.
		this(0, end);
	}

	public ByteRange(long start, long end) {
		Preconditions.checkArgument(start >= 0, strings[1]);
		// Both checks throw IllegalArgumentException with a message from the table. Example: (10,
		// 25) passes and gives length 15, while (10, 10) fails.
		Preconditions.checkArgument(end > start, strings[0]);
		this.start = start;
		this.end = end;
	}

	public long getStart() {
		return start;
	}

	public long getOffset() {
		return getStart();
	}

	public long getEnd() {
		return end;
	}

	public long getLength() {
		return end - start;
	}
}
