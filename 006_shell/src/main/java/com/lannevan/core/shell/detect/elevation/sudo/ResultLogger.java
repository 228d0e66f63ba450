package com.lannevan.core.shell.detect.elevation.sudo;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.detection.host.result.HostDetector;

/**
 * Records the detection result of one data source where {@link ShellDataSource#getDetectionResult()} finds it.
 */
public class ResultLogger {

	private final ShellDataSource dataSource;

	public ResultLogger(ShellDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void store(DetectionResult result) {
		HostDetector.store(dataSource, result);
	}

	public void clear() {
		HostDetector.clear(dataSource);
	}

}
