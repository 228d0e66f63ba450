package com.lannevan.core.kernel.charset2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Scores data as text in a single-byte charset by byte statistics.
 * <p>
 * Every byte value is classed as a letter, another printable character, a control character or undefined,
 * as the charset decodes it. Data containing an undefined byte is not in the charset. Otherwise the bytes
 * above 0x7F are weighed: a letter next to another letter (inside a word) or a symbol standing alone
 * (e.g. a currency or degree sign) is what text in the charset looks like; a letter standing alone counts
 * half; a symbol next to other bytes above 0x7F counts nothing, as such runs are typical of multi-byte data
 * read byte by byte (e.g. UTF-8 read as single bytes gives a letter followed by a symbol). Control
 * characters other than tab, line feed, form feed and carriage return lower the confidence.
 */
abstract class CharsetRecog_sbcs extends CharsetRecognizer {
	
	private static final byte LETTER = 1;
	private static final byte SYMBOL = 2;
	private static final byte CONTROL = 3;
	private static final byte UNDEFINED = 4;
	
	/**
	 * Confidence for data without bytes above 0x7F: it fits, but says nothing for the charset.
	 */
	static final int ASCII_CONFIDENCE = 5;
	
	/**
	 * Confidence taken off per control character, in tenths of a percent of the data length.
	 */
	static final int CONTROL_PENALTY = 10;
	
	/**
	 * Class of each byte value.
	 */
	private final byte[] classes;
	
	CharsetRecog_sbcs(Charset charset) {
		classes = classify(charset);
	}
	
	private static byte[] classify(Charset charset) {
		byte[] all = new byte[256];
		for (int b = 0; b < all.length; b++) {
			all[b] = (byte) b;
		}
		// a single-byte decoder yields one char per byte, U+FFFD for an undefined one
		String decoded = new String(all, charset);
		if (decoded.length() != all.length) {
			throw new IllegalArgumentException(charset.name());
		}
		byte[] result = new byte[all.length];
		for (int b = 0; b < all.length; b++) {
			char c = decoded.charAt(b);
			if (c == '\uFFFD') {
				result[b] = UNDEFINED;
			} else if (Character.isLetter(c)) {
				result[b] = LETTER;
			} else if (c == '\t' || c == '\n' || c == '\f' || c == '\r') {
				result[b] = SYMBOL;
			} else if (Character.isISOControl(c)) {
				result[b] = CONTROL;
			} else {
				result[b] = SYMBOL;
			}
		}
		return result;
	}
	
	@Override
	CharsetMatch match(ByteInput det) {
		int confidence = score(det.data, det.length);
		return (confidence <= 0) ? null : new CharsetMatch(det, this, confidence);
	}
	
	int score(byte[] input, int len) {
		if (len == 0) {
			return 0;
		}
		int highCount = 0;
		int weight = 0;
		int controlCount = 0;
		for (int i = 0; i < len; i++) {
			int b = input[i] & 0xFF;
			byte cls = classes[b];
			if (cls == UNDEFINED) {
				return 0;
			}
			if (cls == CONTROL) {
				controlCount++;
			}
			if (b < 0x80) {
				continue;
			}
			highCount++;
			int prev = (i > 0) ? input[i - 1] & 0xFF : -1;
			int next = (i + 1 < len) ? input[i + 1] & 0xFF : -1;
			if (cls == LETTER) {
				weight += (isLetter(prev) || isLetter(next)) ? 2 : 1;
			} else if (cls == SYMBOL) {
				weight += (prev < 0x80 && next < 0x80) ? 2 : 0;
			}
		}
		
		int confidence = (highCount == 0) ? ASCII_CONFIDENCE : (int) (100L * weight / (2L * highCount));
		confidence -= (int) (CONTROL_PENALTY * 100L * controlCount / len);
		return Math.max(confidence, 0);
	}
	
	private boolean isLetter(int b) {
		return b >= 0 && classes[b] == LETTER;
	}
	
	/*===============================================================*/
	
	static class CharsetRecog_8859_1 extends CharsetRecog_sbcs {
		
		CharsetRecog_8859_1() {
			super(StandardCharsets.ISO_8859_1);
		}
		
		@Override
		String getName() {
			return StandardCharsets.ISO_8859_1.name();
		}
		
	}
	
	/*===============================================================*/
	
	static class CharsetRecog_windows_1252 extends CharsetRecog_sbcs {
		
		private static final Charset charset = Charset.forName("windows-1252");
		
		CharsetRecog_windows_1252() {
			super(charset);
		}
		
		@Override
		String getName() {
			return charset.name();
		}
		
	}
	
}
