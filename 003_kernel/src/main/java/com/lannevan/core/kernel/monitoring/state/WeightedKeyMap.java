/*
 * Keeps one value per key plus a running sum of all values, both updated under the map's lock so
 * the sum always matches the entries. Putting a key again swaps its old value out of the sum: 5
 * then 7 for one key and 3 for another leaves a sum of 10.
 */
package com.lannevan.core.kernel.monitoring.state;

import java.util.HashMap;
import java.util.Map;

class WeightedKeyMap<T> {

	private final Map<T, Long> entries;

	private long totalWeight;

	WeightedKeyMap() {
		this.totalWeight = 0L;
		this.entries = new HashMap<>();
	}

	Long get(T key) {
		synchronized (entries) {
			return entries.get(key);
		}
	}

	long put(T key, long value) {
		synchronized (entries) {
			Long before = entries.put(key, value);
			if (before != null) {
				totalWeight -= before;
			}
			totalWeight += value;
			return totalWeight;
		}
	}

}
