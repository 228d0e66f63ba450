/*
 * Holds the entries sharing one key and, once sealed, a selection of them: selectBest sorts by
 * EntryComparator and keeps the first entry per path among the first limit items. getSelected
 * refuses to answer before sealing, and sealing twice fails.
 */
package com.lannevan.core.api.clustering;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.model.EntryHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class Cluster {

	final List<EntryHeader> items = new ArrayList<>();
	List<EntryHeader> selected = new ArrayList<>();

	final String key;
	private final int limit;

	private boolean sealed = false;

	Cluster(int limit, String key) {
		this.limit = limit;
		this.key = key;
	}

	void add(EntryHeader entry) {
		items.add(entry);
	}

	void selectBest() {

		// Sealing first makes a second call fail and lets getSelected succeed afterwards.
		seal();

		Collections.sort(items, new EntryComparator());

		Set<String> paths = new HashSet<>();

		int i = 0;

		// limit counts examined items, not kept ones: with limit 2 and sorted paths x, x, y only x
		// is kept. The loop also ends after the first size-0 item.
		while (i < items.size() && i < limit) {

			EntryHeader item = items.get(i);

			if (!paths.contains(item.getPath())) {
				selected.add(item);
				paths.add(item.getPath());
			}

			if (item.getSize() == 0L)
				break;

			i++;
		}

	}

	void seal() {
		Preconditions.checkState(!sealed);
		sealed = true;
	}

	List<EntryHeader> getSelected() {
		Preconditions.checkState(sealed);
		return selected;
	}

	String getKey() {
		return key;
	}
}
