/*
 * Base class for file-system entries that holds a normalized path, an optional size and timestamp,
 * an enabled flag and a lower-cased entry name. The type checks (archive, document, spreadsheet,
 * presentation, image, audio) all feed suffixes from the static table into endsWithAny, which
 * matches them case-sensitively against the last name component of the path. Equality and hashing
 * use the path alone, while getIdentity joins the path with the lower-cased name. copy and clone
 * share one shallow-copy path.
 */
package com.lannevan.core.api.model;

import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.support.CoreUtils;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractFileSystemEntry implements EntryHeader {

	private static final long serialVersionUID = 223342013549502277L;
	protected final String path;
	protected final Long size;
	protected Long timestamp;
	private final boolean enabled;
	private final String normalizedName;
	public static int counter;

	protected AbstractFileSystemEntry(String path, Long size, Long timestamp, boolean enabled, String entryName) {
		super();
		// Normalized once here, so getPath, equals, hashCode and getIdentity all see the same
		// form.
		this.path = CoreUtils.normalizePath(path);
		this.size = size;
		this.timestamp = timestamp;
		this.enabled = enabled;
		// Lower-cased with the default locale; a null entryName throws a NullPointerException.
		this.normalizedName = entryName.toLowerCase();
	}

	/**
	 * Suffix table filled once during class initialization, before any instance exists; the type
	 * checks below pick entries from it by index.
	 */
	private static final String[] strings;
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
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
					key = 39;
					break;
				case 1:
					key = 86;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 49;
					break;
				default:
					key = 124;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the pooled instance, so equal decoded strings share one object.
		return new String(chars).intern();
	}

	protected boolean endsWithAny(String... patterns) {
		// Only the last path component is matched, so a suffix in a parent directory name never
		// counts; a name with no separator is used whole.
		String name = FilenameUtils.getName(getPath());

		for (String s : patterns) {
			if (name.endsWith(s)) {
				return true;
			}
		}
		return false;
	}

	public String getExtension() {
		return FilenameUtils.getExtension(getPath());
	}

	@Override
	public boolean isArchive() {
		String[] suffixes = { strings[7], strings[4], strings[5], strings[8], strings[6], strings[3] };
		return endsWithAny(suffixes);
	}

	@Override
	public boolean isNotArchive() {
		boolean condition = isArchive();
		return !condition;
	}

	@Override
	public boolean isNotDocument() {
		boolean condition = isDocument();
		return !condition;
	}

	@Override
	public boolean isDocument() {
		// Shares endsWithAny with the other type checks, so a document suffix also matches when it
		// only ends a longer name.
		String[] suffixes = { strings[13], strings[15], strings[14], strings[12] };
		return endsWithAny(suffixes);
	}

	@Override
	public boolean isSpreadsheet() {
		return endsWithAny(strings[0]);
	}

	@Override
	public boolean isPresentation() {
		return endsWithAny(strings[9]);
	}

	@Override
	public boolean isImage() {
		if (endsWithAny(strings[10])) {
			return true;
		}
		if (endsWithAny(strings[11])) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAudio() {
		if (endsWithAny(strings[1])) {
			return true;
		}
		if (endsWithAny(strings[2])) {
			return true;
		}
		return false;
	}

	@Override public String getLocation() {
		return getPath();
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override public String getIdentity() {
		// Nothing is inserted between the parts: a path p with entry name "Report" gives p
		// followed directly by "report".
		return concat(path, normalizedName);
	}

	public static String concat(String one, String two) {
		return one + "" + two;
	}

	@Override
	public Long getSize() {
		return size;
	}

	@Override
	public SplitStrategy getSplitStrategy() {
		// Takes the split strategy from this entry's file-system path, so entries under one path
		// report the same strategy.
		return getFileSystemPath().getStrategy();
	}

	@Override public String toString() {
		return path;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override public Long getTimestamp() {
		return timestamp;
	}

	@Override public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Requires the exact runtime class, so entries of different subclasses with the same path
		// are never equal.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		AbstractFileSystemEntry aHeader = (AbstractFileSystemEntry) o;
		// Size, timestamp, enabled flag and name are ignored; two entries with equal paths are
		// equal.
		return StringUtils.equals(path, aHeader.path);
	}

	@Override public int hashCode() {
		// Depends only on the path, matching equals; a null path hashes to 31.
		return 31 * 1 + (path == null ? 0 : path.hashCode());
	}

	@Override
	public AbstractFileSystemEntry copy() {
		try {
			// Calls Object.clone directly; calling this.clone would loop back into copy without
			// end. The copy is shallow and shares the field values.
			AbstractFileSystemEntry copy = (AbstractFileSystemEntry) super.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Turns the checked exception into an unchecked one, so callers of copy need no try
			// block.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
