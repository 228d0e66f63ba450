package com.lannevan.core.kernel.charset2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the bytes whose charset is to be detected and runs the recognizers over them.
 */
public class ByteInput {
	
	/**
	 * At most this many bytes are read from a stream.
	 */
	static final int MAX_STREAM_BYTES = 8000;
	
	/**
	 * The recognizers; on equal confidence the earlier one ranks first.
	 */
	private static final CharsetRecognizer[] recognizers = {
			new Utf8Detector(),
			new CharsetRecog_2022.CharsetRecog_2022JP(),
			new CharsetRecog_2022.CharsetRecog_2022KR(),
			new CharsetRecog_2022.CharsetRecog_2022CN(),
			new CharsetRecog_sbcs.CharsetRecog_8859_1(),
			new CharsetRecog_sbcs.CharsetRecog_windows_1252()
	};
	
	/**
	 * The input; only the first {@link #length} bytes are valid.
	 */
	byte[] data = new byte[0];
	
	/**
	 * The number of valid bytes in {@link #data}.
	 */
	int length;
	
	/**
	 * The matches for the current input, best first; <code>null</code> until computed.
	 */
	private CharsetMatch[] matches;
	
	public ByteInput() {
	}
	
	/**
	 * Sets the bytes to detect the charset of.
	 */
	public void setInput(byte[] in) {
		data = in;
		length = in.length;
		matches = null;
	}
	
	/**
	 * Reads up to {@link #MAX_STREAM_BYTES} bytes of the stream as the input. If the stream supports
	 * {@link InputStream#mark(int)} it is reset afterwards, so the caller can read it from the start again.
	 *
	 * @throws IOException if reading the stream fails
	 */
	public void setInput(InputStream in) throws IOException {
		byte[] buffer = new byte[MAX_STREAM_BYTES];
		int read = 0;
		if (in.markSupported()) {
			in.mark(MAX_STREAM_BYTES);
		}
		while (read < buffer.length) {
			int count = in.read(buffer, read, buffer.length - read);
			if (count < 0) {
				break;
			}
			read += count;
		}
		if (in.markSupported()) {
			in.reset();
		}
		data = buffer;
		length = read;
		matches = null;
	}
	
	/**
	 * Runs every recognizer over the input.
	 *
	 * @return the matches, best first; empty if no charset fits
	 */
	public CharsetMatch[] findMatches() {
		if (matches == null) {
			List<CharsetMatch> found = new ArrayList<>();
			for (CharsetRecognizer recognizer : recognizers) {
				CharsetMatch match = recognizer.match(this);
				if (match != null) {
					found.add(match);
				}
			}
			// stable: equal confidences keep the order of the recognizers
			Collections.sort(found, Collections.reverseOrder());
			matches = found.toArray(new CharsetMatch[0]);
		}
		return matches.clone();
	}
	
	/**
	 * Returns whether the best match is not unique, i.e. the two best matches have the same confidence.
	 */
	public boolean isAmbiguous() {
		CharsetMatch[] all = findMatches();
		return all.length > 1 && all[0].getConfidence() == all[1].getConfidence();
	}
	
}
