/*
 * Result of probing a path: whether it exists, whether it is accessible, its size, and an optional
 * message. The message factories set hasMessage to true, ofSize sets it to false, and the other
 * factories leave it null.
 */
package com.lannevan.core.api.model;

public class PathStatus {

	private final long size;
	private final String message;
	private final boolean exists;
	private final boolean accessible;
	private final Boolean hasMessage;

	private PathStatus(boolean accessible, boolean exists, long size) {
		this.accessible = accessible;
		this.size = size;
		this.exists = exists;
		this.message = null;
		this.hasMessage = null;
	}

	private PathStatus(boolean accessible, boolean exists , long size, String message, Boolean hadLimit) {
		this.accessible = accessible;
		this.size = size;
		this.exists = exists;
		this.message = message;
		this.hasMessage = hadLimit;

	}

	public long getSize() {
		return size;
	}

	public String getMessage() {
		return message;
	}

	public Boolean getHasMessage() {
		return hasMessage;
	}

	public boolean isExisting() {
		return exists;
	}

	/**
	 * True both for a missing but accessible path and for an inaccessible one.
	 */
	public boolean isMissing() {
		return !isExisting();
	}

	public boolean isEmpty() {
		// Missing and inaccessible statuses store size -1, so they are not empty and isNotEmpty
		// returns true for them.
		return size == 0;
	}

	public boolean isNotEmpty() {
		return !isEmpty();
	}

	public boolean isAccessible() {
		return accessible;
	}

	public boolean isInaccessible() {
		return !isAccessible();
	}

	public static  PathStatus ofSize(long size) {
		// Unlike ofExisting, this marks hasMessage as false instead of null.
		return new PathStatus(true, true, size, null, false);
	}

	public static PathStatus ofSizeAndMessage(long size, String message) {
		return new PathStatus(true, true, size, message, true);
	}

	public static PathStatus ofLimitAndMessage(long limit, long size, String message) {
		return new PathStatus(true, true, size, message, true);
	}

	public static PathStatus ofExisting(long size) {
		// Leaves message and hasMessage null, so callers must null-check getHasMessage.
		return new PathStatus(true, true, size);
	}

	public static  PathStatus ofMissingAccessible() {
		// Exists is false, but the path is still reachable; size -1 marks that no size is known.
		return new PathStatus(true, false, -1);

	}

	public static PathStatus ofInaccessible() {
		// Reports both not accessible and not existing, since existence could not be checked.
		return new PathStatus(false, false, -1);

	}
}
