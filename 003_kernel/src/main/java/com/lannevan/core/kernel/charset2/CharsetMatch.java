package com.lannevan.core.kernel.charset2;

/**
 * The result of one {@link CharsetRecognizer} on one {@link ByteInput}: the name of the charset and
 * how well the input fits it. Matches are ordered by their confidence.
 */
public class CharsetMatch implements Comparable<CharsetMatch> {
	
	/**
	 * State flag read by {@link Utf8Detector}; <code>false</code> by default.
	 */
	static boolean flag;
	
	/**
	 * State flag read by {@link CharsetRecog_2022}; <code>false</code> by default.
	 */
	static boolean skipChecks;
	
	private final String name;
	private final int confidence;
	
	/**
	 * @param input the input the confidence was measured on
	 * @param recognizer the recognizer that measured it, providing the charset name
	 * @param confidence the confidence, from 0 (no fit) to 100 (certain)
	 */
	CharsetMatch(ByteInput input, CharsetRecognizer recognizer, int confidence) {
		this.name = recognizer.getName();
		this.confidence = confidence;
	}
	
	/**
	 * Returns the name of the matched charset.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the confidence of this match, from 0 (no fit) to 100 (certain).
	 */
	public int getConfidence() {
		return confidence;
	}
	
	/**
	 * Compares by confidence: the match with the lower confidence is the lesser one.
	 */
	@Override
	public int compareTo(CharsetMatch other) {
		return Integer.compare(confidence, other.confidence);
	}
	
	@Override
	public String toString() {
		return name + "(" + confidence + ")";
	}
	
}
