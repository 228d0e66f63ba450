/*
 * Picks up to limit entries so that consecutive picks come from clusters whose keys differ
 * strongly. The constructor groups entries by path key into DistanceClusters whose selected lists
 * are already filled; select orders the clusters greedily by summed edit distance to those already
 * taken, then deals their entries out round-robin. select changes the clusters' distances and
 * selected lists, so each call starts from the state the previous call left.
 */
package com.lannevan.core.api.clustering;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.model.EntryHeader;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class BalancedSelector implements Selector {

	private final Map<String, DistanceCluster> groups;
	private final int limit;

	public BalancedSelector(List<EntryHeader> entriesCache, int limit) {
		assertNoZeroSize(entriesCache);
		Preconditions.checkArgument(limit > 0);
		this.groups = ClusterUtils.groupBy(entriesCache, DistanceCluster::new);
		this.limit = limit;
	}

	private void assertNoZeroSize(List<EntryHeader> entriesCache) {
		// Fails when any entry has size 0; an empty list passes because the reduction starts from
		// false.
		Preconditions.checkArgument(!entriesCache.stream()
				.map(entry -> entry.getSize() == 0L)
				.reduce(false, (first, second) -> first || second));
	}

	@Override
	public List<EntryHeader> select() {
		List<Cluster> clusters = buildClusters();
		return interleave(clusters);
	}

	private List<Cluster> buildClusters() {

		List<Cluster> accumulator = new ArrayList<>();
		List<DistanceCluster> clusters = new ArrayList<>(groups.values());

		boolean finished = false;

		while (!finished) {

			if (clusters.isEmpty()) {
				finished = true;
				continue;
			}

			// The order is descending distance with ties broken by key, so the first pass, where
			// all distances are 0, takes the smallest key. With keys a/app, a/apq and b/zzz, a/app
			// goes first, a/apq gains 1 and b/zzz gains 4, so b/zzz comes next.
			sortClusters(clusters);
			DistanceCluster best = clusters.remove(0);
			for (DistanceCluster dc : clusters) {
				dc.accumulate(best);
			}
			accumulator.add(best);

		}

		return accumulator;
	}

	private void sortClusters(List<DistanceCluster> clusters) {
		Collections.sort(clusters, (c1, c2) -> {

			if (c1.getDistance() == c2.getDistance())
				return c1.getKey().compareTo(c2.getKey());

			return c2.getDistance() - c1.getDistance();

		});
	}

	private List<EntryHeader> interleave(List<Cluster> clusters) {

		Queue<Cluster> iter = new ArrayDeque<>(clusters);
		List<EntryHeader> entries = new ArrayList<>();

		boolean finished = false;

		while (!finished) {

			// Stops at limit or when every cluster's list is used up.
			if (iter.isEmpty() || entries.size() >= limit) {
				finished = true;
				continue;
			}

			Cluster cluster = iter.remove();
			List<EntryHeader> interleaved = cluster.getSelected();
			// Each list starts non-empty, because every group holds an entry and an unlimited
			// cluster keeps its first one. Removing from the list consumes the cluster's own list.
			entries.add(interleaved.remove(0));
			if (!interleaved.isEmpty()) {
				iter.add(cluster);
			}

		}

		return entries;
	}
}
