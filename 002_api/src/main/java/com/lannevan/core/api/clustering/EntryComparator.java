/*
 * Orders entries by size, largest first, but puts -1 ahead of 0; equal sizes fall back to the file
 * name without directories. Sizes 5, 0 and -1 sort as 5, -1, 0, which keeps size-0 entries at the
 * point where Cluster.selectBest stops.
 */
package com.lannevan.core.api.clustering;

import com.lannevan.core.api.model.EntryHeader;

import java.util.Comparator;

import org.apache.commons.io.FilenameUtils;

class EntryComparator implements Comparator<EntryHeader> {

	@Override
	public int compare(EntryHeader o1, EntryHeader o2) {

		Long size1 = o1.getSize();
		Long size2 = o2.getSize();

		if (size1 == -1L && size2 == 0L)
			return -1;
		if (size1 == 0L && size2 == -1L)
			return 1;

		int sizeCompare = o2.getSize().compareTo(o1.getSize());

		if (sizeCompare == 0)
			return FilenameUtils.getName(o1.getPath()).compareTo(FilenameUtils.getName(o2
					.getPath()));

		return sizeCompare;

	}
}
