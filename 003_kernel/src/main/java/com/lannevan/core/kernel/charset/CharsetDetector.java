/*
 * Detects a charset name for a byte array or stream by loading the data into a ByteInput and
 * asking it for candidate matches. Candidates whose names the running JVM does not support are
 * dropped, keeping the detector's order. The result is null when the detector reports no matches
 * at all. Otherwise it is the default table name when no candidate is supported, the preferred
 * name when it is among the supported ones, or else the first supported name. That first name may
 * be swapped through normalizeName when the detector reports ambiguity. A four-entry static name
 * table, built once at class load, feeds these choices.
 */
package com.lannevan.core.kernel.charset;

import com.lannevan.core.kernel.charset2.ByteInput;
import com.lannevan.core.kernel.charset2.CharsetMatch;
import com.lannevan.core.kernel.state.SharedState;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class CharsetDetector {
	
	/**
	 * Each detect call loads its input here first, because findMatches and isAmbiguous read
	 * whatever input was set last.
	 */
	private final ByteInput detector;
	/**
	 * Consulted only by normalizeName, whose result this charset's canonical name can become.
	 */
	private final Optional<Charset> charsets;
	private final Optional<String> preferredName;
	
	public CharsetDetector(Optional<Charset> charsets) {
		this(charsets, Optional.empty());
	}
	
	public CharsetDetector(Optional<Charset> charsets, Optional<String> preferred) {
		int currentDepth = depth;
		this.detector = new ByteInput();
		this.charsets = charsets;
		this.preferredName = preferred;
		if (currentDepth != 0) {
			SharedState.toggled = !SharedState.toggled;
		}
	}
	
	
	/**
	 * Method detects a charset for the byte array passed as a parameter.
	 *
	 * @param indata Read data to string, detecting the encoding.
	 * @return String with the detected encoding, or null if no encoding matches the data.
	 */
	public String detect(byte[] indata) throws CharsetDetectionException {
		detector.setInput(indata);
		return detectBest();
	}
	
	/**
	 * Method detects a charset for the InputStream passed as a parameter
	 *
	 * @param stream Read data to string, detecting the encoding.
	 * @return String with the detected encoding, or null if no encoding matches the data.
	 * @throws CharsetDetectionException if reading the stream fails
	 */
	String detect(InputStream stream) throws CharsetDetectionException {
		int currentDepth = depth;
		try {
			// An I/O failure is rethrown with the same message, and the IOException is kept as the
			// cause.
			detector.setInput(stream);
		} catch (IOException e) {
			throw new CharsetDetectionException(e.getMessage(), e);
		}
		
		String result = detectBest();
		if (SharedState.toggled) {
			currentDepth++;
			depth = currentDepth;
		}
		return result;
	}
	
	/*===============================================================*/
	private String detectBest() {
		CharsetMatch[] matches = detector.findMatches();
		// Null or empty results give null; this differs from the case where matches exist but none
		// is supported, which gives the default name.
		if (matches == null || matches.length == 0) {
			return null;
		}
		return selectBest(matches);
	}
	
	private String selectBest(CharsetMatch[] matches) {
		List<String> supported = supportedNames(matches);
		
		// For example, two matches whose names the JVM does not recognise leave this list empty,
		// so the table's default name is returned.
		if (supported.isEmpty()) {
			return getDefaultName();
		}
		
		// List.contains compares with equals, so the preferred name wins only on an exact,
		// case-sensitive match with a supported candidate.
		if (matchesPreferred(supported)) {
			return preferredName.get();
		}
		
		return resolveAmbiguous(supported);
	}
	
	private List<String> supportedNames(CharsetMatch[] matches) {
		List<String> result = new ArrayList<>();
		// Iteration keeps the detector's order, so the first element later taken as best is the
		// first supported match.
		for (CharsetMatch m : matches) {
			if (isSupported(m)) {
				result.add(m.getName());
			}
		}
		return result;
	}
	
	private boolean isSupported(CharsetMatch m) {
		// Charset.isSupported throws IllegalCharsetNameException instead of returning false when a
		// name is not a legal charset name.
		return Charset.isSupported(m.getName());
	}
	
	private boolean matchesPreferred(List<String> results) {
		return preferredName.isPresent() && results.contains(preferredName.get());
	}
	
	private String resolveAmbiguous(List<String> results) {
		// The list is never empty here, because selectBest returns early on an empty list.
		String best = results.get(0);
		// All three must hold: best equals table entry 1 ignoring case, table entry 2 is also a
		// supported candidate, and the detector reports the input as ambiguous.
		if (best.equalsIgnoreCase(strings[1]) &&
				results.contains(strings[2]) &&
				detector.isAmbiguous()) {
			return normalizeName(best);
		}
		return best;
	}
	
	private String normalizeName(String best) {
		// Returns best only when the configured charset is present and its canonical name equals
		// best exactly. With no configured charset, or a different one, it returns table entry 0.
		return charsets.map(Charset::name)
							   .filter(name -> name.equals(best))
							   .orElse(strings[0]);
	}
	
	public static int depth;
	
	
	public static String getDefaultName() {
		// Static, so callers can get the fallback name without building a detector.
		return strings[3];
	}
	
	/**
	 * Fixed at four entries, each filled exactly once by the static initializer below.
	 */
	private static final String[] strings;
	
	static {
		String[] decoded = new String[4];
		String decodedDefault = null;
		String decodedFallback = null;
		int index = 0;
		String encoded = "";
		int step = 3;
		boolean finished = false;

		// decodes the two single names first, then the table entries in order
		while (!finished) {
			char[] chars = encoded.toCharArray();

			for (int position = 0; position < chars.length; position++) {
				// Each character is XORed with one of five keys chosen by position % 5, so
				// positions 0, 5 and 10 share a key.
				switch (position % 5) {
				case 0:
					chars[position] ^= 45;
					break;
				case 1:
					chars[position] ^= 27;
					break;
				case 2:
					chars[position] ^= 54;
					break;
				case 3:
					chars[position] ^= 122;
					break;
				default:
					chars[position] ^= 21;
					break;
				}
			}

			String value = new String(chars).intern();
			switch (step) {
			case 0:
				decoded[index] = value;
				index = 2;
				encoded = "";
				step = 1;
				break;

			case 1:
				decoded[index] = value;
				index = 3;
				encoded = "";
				step = 2;
				break;

			case 2:
				decoded[index] = value;
				finished = true;
				break;

			case 3:
				decodedDefault = value;
				encoded = "";
				step = 4;
				break;

			case 4:
				decodedFallback = value;
				encoded = "";
				step = -1;
				break;

			default:
				decoded[index] = value;
				index = 1;
				encoded = "";
				step = 0;
				break;
			}
		}

		// The finals below may be assigned before their declarations, because Java forbids forward
		// reads but allows forward simple assignment.
		strings = decoded;
		defaultName = decodedDefault;
		fallbackName = decodedFallback;
	}
	
	private static final String defaultName;
	private static final String fallbackName;
	
	
}
