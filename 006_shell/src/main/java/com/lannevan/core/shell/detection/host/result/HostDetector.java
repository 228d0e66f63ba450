package com.lannevan.core.shell.detection.host.result;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.model.DataSourceProvider;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.detection.nice.adjustment.DetectionDefaults;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-data-source store of host detection results. The detection steps record their result here; readers
 * ({@link ShellDataSource#getDetectionResult()}) get the stored result or, for a host not yet detected, the defaults.
 */
public final class HostDetector {

	// keyed by the logically equivalent comparable, so equal copies of a data source share one result
	private static final Map<DataSourceProvider, DetectionResult> RESULTS = new ConcurrentHashMap<>();

	private HostDetector() {
	}

	public static DetectionResult detect(ShellDataSource dataSource) {
		DetectionResult result = RESULTS.get(dataSource.getLogicallyEquivalentComparable());
		return (result != null) ? result : DetectionDefaults.resultFor(dataSource);
	}

	/**
	 * @return the result stored for the data source, or null when it has not been detected yet
	 */
	public static DetectionResult find(ShellDataSource dataSource) {
		return RESULTS.get(dataSource.getLogicallyEquivalentComparable());
	}

	public static void store(ShellDataSource dataSource, DetectionResult result) {
		RESULTS.put(dataSource.getLogicallyEquivalentComparable(), result);
	}

	public static void clear(ShellDataSource dataSource) {
		RESULTS.remove(dataSource.getLogicallyEquivalentComparable());
	}

}
