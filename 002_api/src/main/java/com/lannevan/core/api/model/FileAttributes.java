package com.lannevan.core.api.model;

/**
 * The status of one file found by a tail "ls" refresh, in the order in which the results are sorted.
 */
public enum FileAttributes {
	NON_READABLE(0),
	COMPRESSED(1),
	NOT_CHANGED(2),
	ENLARGED(3),
	RENAMED(4),
	NEW(5);

	private final int number;

	FileAttributes(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public boolean isCompressedOrNonReadable() {
		return this == COMPRESSED || this == NON_READABLE;
	}

	public boolean isNotCompressedAndReadable() {
		return !isCompressedOrNonReadable();
	}

	/**
	 * @return true when the file behind the entry is another one than before (a new or a renamed file)
	 */
	public boolean isUnitChanged() {
		return this == NEW || this == RENAMED;
	}
}
