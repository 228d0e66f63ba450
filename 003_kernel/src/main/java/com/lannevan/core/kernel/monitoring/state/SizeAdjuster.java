package com.lannevan.core.kernel.monitoring.state;

import com.lannevan.core.api.tail.TailTask;

public class SizeAdjuster {

	private static long sizeThreshold = 10_000L;

	private static double primaryFactor = 25.0;

	private static double secondaryFactor = 33.0;

	private SizeAdjuster() {
	}

	public static long adjustedSize(TailTask task) {
		long size = task.getSize();
		if (!task.isPartial() && !task.isFiltered()) {
			return size;
		}

		if (size < sizeThreshold) {
			return size;
		}

		// scale the size by a factor that depends on the task's format
		if (task.isPrimaryFormat() || task.isPrimaryVariantFormat()) {
			size = (long) (size * primaryFactor);
		} else if (task.isSecondaryFormat()) {
			size = (long) (size * secondaryFactor);
		} else if (task.isPlainFormat()) {
			return size;
		} else {
			throw new IllegalArgumentException();
		}
		return size;
	}

}
