/*
 * Groups entries into plain Clusters that examine up to limit items per path key (2 by default),
 * and joins all clusters' selected entries into one list. The clusters come out in HashMap order,
 * and select only reads their lists.
 */
package com.lannevan.core.api.clustering;

import com.lannevan.core.api.model.EntryHeader;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FlatSelector implements Selector {

	private static final int DEFAULT_LIMIT = 2;

	private final Map<String, Cluster> clusters;

	public FlatSelector(List<EntryHeader> entriesCache) {
		this(entriesCache, DEFAULT_LIMIT);
	}

	public FlatSelector(List<EntryHeader> entriesCache, int limit) {
		this.clusters = ClusterUtils.groupBy(entriesCache, key -> new Cluster(limit, key));
	}

	@Override
	public List<EntryHeader> select() {
		return clusters.values()
				.stream()
				.flatMap(cluster -> cluster.getSelected().stream())
				.collect(Collectors.toList());
	}
}
