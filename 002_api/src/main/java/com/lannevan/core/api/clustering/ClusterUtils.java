/*
 * Groups entries under a key derived from their path and creates one cluster per key through the
 * given factory. Each cluster runs its selection before the map is returned. The key comes from
 * stripExtensions followed by removing matches of ignoredPattern, used as a regular expression.
 * When that leaves a blank string, the raw path is used.
 */
package com.lannevan.core.api.clustering;

import com.lannevan.core.api.model.EntryHeader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class ClusterUtils {

	private static final int MAX_EXTENSIONS = 10;

	private static final String ignoredPattern;

	// the pattern removed from cluster keys is stored XOR-encoded
	static {
		char[] arr = "".toCharArray();
		for (int i = 0; i < arr.length; i++) {
			int xorKey;
			switch (i % 5) {
			case 0:
				xorKey = 90;
				break;
			case 1:
				xorKey = 70;
				break;
			case 2:
				xorKey = 24;
				break;
			case 3:
				xorKey = 46;
				break;
			default:
				xorKey = 59;
				break;
			}
			arr[i] = (char) (arr[i] ^ xorKey);
		}
		ignoredPattern = new String(arr).intern();
	}

	static <T extends Cluster> Map<String, T> groupBy(List<EntryHeader> sorted, Function<String, T> supplier) {

		Map<String, T> groupBy = new HashMap<>();

		for (EntryHeader entry : sorted) {

			String key = keyOf(entry);

			// One cluster per distinct key is created on first sight. Entries keep their list
			// order inside the cluster until selectBest sorts them.
			T cluster = groupBy.get(key);
			if (cluster == null) {
				cluster = supplier.apply(key);
				groupBy.put(key, cluster);
			}

			cluster.add(entry);

		}

		// Every returned cluster is now sealed, so callers can read getSelected but calling
		// selectBest again fails.
		groupBy.values().stream().forEach(Cluster::selectBest);

		return groupBy;
	}

	static String keyOf(EntryHeader entry) {

		String key = normalize(entry.getPath());
		// A blank normalized key falls back to the unmodified path.
		if (StringUtils.isBlank(key)) {
			key = entry.getPath();
		}
		return key;
	}

	static String normalize(String pattern) {
		return stripExtensions(pattern).replaceAll(ignoredPattern, "");
	}

	static String stripExtensions(String pattern) {
		String base = FilenameUtils.getFullPath(pattern);
		String baseNameNoExtension = FilenameUtils.getBaseName(pattern);

		if (pattern.contains(""))
			return pattern;

		int count = 0;
		while (FilenameUtils.getExtension(baseNameNoExtension).length() > 0) {
			baseNameNoExtension = FilenameUtils.getBaseName(baseNameNoExtension);

			count++;
			if (count > MAX_EXTENSIONS)
				break;
		}

		return base + baseNameNoExtension;
	}

}
