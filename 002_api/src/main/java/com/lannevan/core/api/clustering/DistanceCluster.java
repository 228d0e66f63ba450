/*
 * A Cluster with no item limit that sums case-insensitive Levenshtein distances between its key
 * and the key of each cluster passed to accumulate. BalancedSelector orders clusters by that
 * running sum.
 */
package com.lannevan.core.api.clustering;

class DistanceCluster extends Cluster {

	private static final int NO_LIMIT = Integer.MAX_VALUE;

	private int distance = 0;

	DistanceCluster(String key) {
		super(Integer.MAX_VALUE, key);
	}

	void accumulate(Cluster cluster) {
		distance += levenshtein(cluster.getKey(), this.key);
	}

	private int levenshtein(String s0, String s1) {
		s0 = s0.toLowerCase();
		s1 = s1.toLowerCase();

		int[] costs = new int[s1.length() + 1];

		// Uses a single row of the edit-distance table. costs holds the previous row, and
		// lastValue holds the current row's value just left of j. For example, kitten and sitting
		// give 3, and an empty s0 returns the length of s1.
		for (int i = 0; i <= s0.length(); i++) {
			int lastValue = i;

			for (int j = 0; j <= s1.length(); j++) {

				if (i == 0) {
					costs[j] = j;
				} else if (j > 0) {

					int newValue = costs[j - 1];

					if (s0.charAt(i - 1) != s1.charAt(j - 1)) {
						newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
					}

					costs[j - 1] = lastValue;
					lastValue = newValue;
				}
			}

			if (i > 0)
				costs[s1.length()] = lastValue;
		}

		return costs[s1.length()];
	}

	int getDistance() {
		return distance;
	}

}
