/*
 * Estimates a size for an entry by scaling large archive or document entries by a format factor. A
 * null size counts as 0, and entries that are neither archive nor document keep their size. For
 * example, an archive of 20,000 becomes 500,000, and a non-archive, non-spreadsheet presentation
 * of 20,000 becomes 660,000.
 */
package com.lannevan.core.kernel.monitoring.state;

import com.lannevan.core.api.model.EntryHeader;

public class SizeAdjuster {

	private static long sizeThreshold = 10_000L;

	private static double primaryFactor = 25.0;

	private static double secondaryFactor = 33.0;

	private SizeAdjuster() {
	}

	public static long adjustedSize(EntryHeader task) {
		long size = task.getSize() == null ? 0L : task.getSize();
		if (!task.isArchive() && !task.isDocument()) {
			return size;
		}

		// Sizes below the threshold are returned unscaled, such as 9,999, while exactly 10,000
		// goes on to be scaled.
		if (size < sizeThreshold) {
			return size;
		}

		// scale the size by a factor that depends on the task's format
		if (task.isArchive() || task.isSpreadsheet()) {
			size = (long) (size * primaryFactor);
		} else if (task.isPresentation()) {
			size = (long) (size * secondaryFactor);
		} else if (task.isNotArchive()) {
			return size;
		} else {
			throw new IllegalArgumentException();
		}
		return size;
	}

}
