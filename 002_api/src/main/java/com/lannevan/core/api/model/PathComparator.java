/*
 * Sorts entries by the natural String order of their paths; a null path throws.
 */
package com.lannevan.core.api.model;

import java.util.Comparator;

public class PathComparator implements Comparator<EntryHeader> {


	@Override
	public int compare(EntryHeader o1, EntryHeader o2) {
		return o1.getPath().compareTo(o2.getPath());
	}
}
