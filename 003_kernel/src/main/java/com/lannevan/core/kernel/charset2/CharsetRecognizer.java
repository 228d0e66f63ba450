package com.lannevan.core.kernel.charset2;

/**
 * A recognizer for one charset (or charset family). {@link ByteInput#findMatches()} asks every
 * recognizer how well the input fits its charset.
 */
abstract class CharsetRecognizer {
	
	/**
	 * Returns the name of the charset this recognizer looks for, as used by {@link java.nio.charset.Charset}.
	 */
	abstract String getName();
	
	/**
	 * Tests the input against this recognizer's charset.
	 *
	 * @param input the bytes to test
	 * @return a match with a confidence from 1 to 100, or <code>null</code> if the input does not fit the charset
	 */
	abstract CharsetMatch match(ByteInput input);
	
}
