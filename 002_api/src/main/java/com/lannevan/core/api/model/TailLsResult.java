/*
 * Collects listing entries and returns them sorted by their natural order, both as a list and as
 * newline-joined text.
 */
package com.lannevan.core.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TailLsResult {

	private final List<TailLsResultEntry> entries;

	public TailLsResult() {
		this.entries = new ArrayList<>();
	}

	public TailLsResult(List<TailLsResultEntry> entries) {
		// Copies the caller's list, so later sorting never reorders it.
		this.entries = new ArrayList<>(entries);
	}

	public void add(TailLsResultEntry entry) {
		this.entries.add(entry);
	}

	public List<TailLsResultEntry> getEntries() {
		// Sorts the internal list in place on every call, so entries must be mutually comparable.
		// The returned view is read-only but shows entries added later.
		Collections.sort(entries);
		return Collections.unmodifiableList(entries);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();


		for (TailLsResultEntry e : getEntries()) {
			String line = e.toString();
			sb.append(line);
			// Every entry, including the last, ends with a newline; an empty result gives an empty
			// string.
			sb.append("\n");
		}
		return sb.toString();
	}
}
