/*
 * Scores a byte buffer by how well its escape bytes fit a table of escape sequences. An ESC byte
 * followed by a full table sequence counts as a hit, and any other ESC counts as a miss. Shift-out
 * and shift-in bytes are counted as further support. The three nested recognizers each pass their
 * own table through scoreMatch, and report a match with that score only when it is above zero.
 */
package com.lannevan.core.kernel.charset2;

/**
 * Scores data by how many of its escape bytes start one of the known escape sequences.
 */
abstract class CharsetRecog_2022 extends CharsetRecognizer {
	
	/**
	 * Scores only the first len bytes of text. With skipChecks false, every bound below is tested
	 * before its loop body runs.
	 */
	int  scoreMatch(byte[] text, int len, byte[][] escapeSequences) {
		boolean checks = CharsetMatch.skipChecks;
		int hitCount = 0;
		int missCount = 0;
		int shiftCount = 0;
		int i = 0;
		// while the flag is set, each loop runs its body once before testing its bound
		if (checks || i < len) {
			do {
				escCheck: {
					// 0x1B is ESC; a table sequence is tried only at such a byte.
					if (text[i] == 0x1B) {
						int j = 0;
						if (checks || j < escapeSequences.length) {
							loop$: do {
								byte[] sequence = escapeSequences[j];
								// A sequence is compared only when enough bytes remain, which
								// keeps text[i+k] within len. For example, at i = len - 2 a
								// three-byte sequence is skipped.
								if (len - i >= sequence.length  ||  checks) {
									int k = 1;
									// k starts at 1, because the ESC at text[i] stands in for byte
									// 0 of the sequence.
									if (checks || k < sequence.length) {
										do {
											if (sequence[k] != text[i+k]  &&  !checks) {
												j += 1;
												// A single differing byte rejects this sequence and
												// moves on to the next one.
												continue loop$;
											}
											k++;
										} while (k < sequence.length);
									}
									
									hitCount += 1;
									// Jumps to the sequence's last byte so the i++ below resumes
									// just after it. For example, a hit of length 4 at i = 10
									// leaves i at 13, and the next byte examined is 14.
									i = i + sequence.length - 1;
									if (!checks) {
										// A hit leaves the block, so the byte is counted neither
										// as a miss nor as a shift.
										break escCheck;
									}
								}
								j += 1;
							} while (j < escapeSequences.length);
						}
						
						// Reached only when no sequence matched this ESC.
						missCount += 1;
					}
					
					if (text[i] == 0x0E  ||  text[i] == 0x0F) {
						shiftCount += 1;
					}
				}
				i++;
			} while (i < len);
		}
		
		// Without any hit the score is 0, whatever the miss and shift counts are.
		if (hitCount == 0) {
			return 0;
		}
		
		// For example, 3 hits and 1 miss give (300 - 100) / 4 = 50. With no shifts, hits plus
		// shifts is 3, which is under 5, so the penalty of 2 * 10 leaves 30.
		int rawScore = 100 * hitCount - 100 * missCount;
		rawScore /= (hitCount + missCount);
		
		if (hitCount + shiftCount < 5) {
			rawScore -= (5 - (hitCount + shiftCount)) * 10;
		}
		
		// More misses than hits, or a large penalty, would give a negative score, so it is clamped
		// to 0.
		if (rawScore < 0) {
			rawScore = 0;
		}
		return rawScore;
	}

	/*===============================================================*/
	
	static class CharsetRecog_2022JP extends CharsetRecog_2022 {
		
		private byte[][] 	escapeSequences 	= {};
		
		
		
		@Override
		String getName() {
			return name;
		}
		
		@Override
		CharsetMatch match(ByteInput det) {
			// Passes det.length so that bytes of det.data beyond the valid length are ignored.
			int confidence = scoreMatch(det.data, det.length, escapeSequences);
			// A score of 0 becomes null, so callers see no match rather than a zero-confidence
			// match.
			return (confidence == 0) ? null :  new CharsetMatch(det, this, confidence);
		}
		
		/*===============================================================*/
		private static final String name;
		
		static {
			// The name is built once at class load by XORing each character with a key picked by
			// index % 5.
			char[] chars = "".toCharArray();
			
			for (int index = 0; index < chars.length; index++) {
				switch (index % 5) {
					case 0:
						chars[index] ^= 77;
						break;
					case 1:
						chars[index] ^= 44;
						break;
					case 2:
						chars[index] ^= 67;
						break;
					case 3:
						chars[index] ^= 79;
						break;
					default:
						chars[index] ^= 53;
						break;
				}
			}
			
			name = new String(chars).intern();
		}
	
	}
	
	
	/*===============================================================*/
	static class CharsetRecog_2022KR extends CharsetRecog_2022 {
		
		private byte[][] 	escapeSequences 	= {};
		
		
		
		@Override
		String getName() {
			return name;
		}
		
		@Override
		CharsetMatch match(ByteInput det) {
			// Uses the same scoring as the other recognizers; only the table and the name differ.
			int confidence = scoreMatch(det.data, det.length, escapeSequences);
			return (confidence == 0) ? null : new CharsetMatch(det, this, confidence);
		}
		/*===============================================================*/
		private static final String name;
		
		static {
			// Same per-character XOR scheme as the sibling recognizers, but with this class's own
			// five keys.
			char[] chars = "".toCharArray();
			
			for (int index = 0; index < chars.length; index++) {
				switch (index % 5) {
					case 0:
						chars[index] ^= 56;
						break;
					case 1:
						chars[index] ^= 110;
						break;
					case 2:
						chars[index] ^= 58;
						break;
					case 3:
						chars[index] ^= 52;
						break;
					default:
						chars[index] ^= 13;
						break;
				}
			}
			
			name = new String(chars).intern();
		}
		
	}
	
	/*===============================================================*/
	
	static class CharsetRecog_2022CN extends CharsetRecog_2022 {
		
		private byte[][] 	escapeSequences 	= {};
		
		
		
		@Override
		String getName() {
			return name;
		}
		
		@Override
		CharsetMatch match(ByteInput det) {
			// Confidence is 0 to 100 from scoreMatch, and 0 yields null.
			int confidence = scoreMatch(det.data, det.length, escapeSequences);
			return (confidence == 0) ? null :  new CharsetMatch(det, this, confidence);
		}
		/*===============================================================*/
		private static final String name;
		
		static {
			// Built once at class load with its own five XOR keys, chosen by index % 5.
			char[] chars = "".toCharArray();
			
			for (int index = 0; index < chars.length; index++) {
				switch (index % 5) {
					case 0:
						chars[index] ^= 2;
						break;
					case 1:
						chars[index] ^= 107;
						break;
					case 2:
						chars[index] ^= 120;
						break;
					case 3:
						chars[index] ^= 39;
						break;
					default:
						chars[index] ^= 48;
						break;
				}
			}
			
			name = new String(chars).intern();
		}
		
	}
	
}
