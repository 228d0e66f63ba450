/*
 * Gives each shell data source one host detection result, computed on first request and then
 * reused. detect looks in the HostDetector store and falls back to redetect. redetect picks a
 * detection path from the data source's settings, validates the result and stores it, so the next
 * detect returns it without opening a shell.
 */
package com.lannevan.core.shell.detect;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.shell.cache.CachingDetector;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.detect.elevation.sudo.DetectionContext;
import com.lannevan.core.shell.detect.elevation.sudo.ResultLogger;
import com.lannevan.core.shell.detect.elevation.sudo.runner.DetectionRunner;
import com.lannevan.core.shell.detection.host.result.HostDetector;
import com.lannevan.core.shell.detection.nice.adjustment.DetectionResultAdjuster;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellFactory;

/**
 * Detects the host of a shell data source once and keeps the result where
 * {@link ShellDataSource#getDetectionResult()} finds it; sudo and nice-adjusted data sources are detected through
 * their elevation.
 */
public class ShellDetectHandler {

	public static boolean guardFlag;

	private final ShellScriptLoader scriptLoader;

	public ShellDetectHandler(ShellScriptLoader scriptLoader) {
		this.scriptLoader = scriptLoader;
	}

	public DetectionResult detect(ShellDataSource dataSource, FlaggedDescriptor monitor, ShellFactory shellFactory) {
		DetectionResult stored = HostDetector.find(dataSource);
		return (stored != null) ? stored : redetect(dataSource, monitor, shellFactory);
	}

	public DetectionResult redetect(ShellDataSource dataSource, FlaggedDescriptor monitor, ShellFactory shellFactory) {
		DetectionContext context = new DetectionContext(dataSource, shellFactory, monitor, scriptLoader);
		DetectionResult result;
		// Sudo is checked before nice adjustment, so a data source with both goes through
		// CachingDetector. Only one with neither runs the detection script directly.
		if (dataSource.getSudoConfig() != null) {
			result = new CachingDetector(context).detect();
		} else if (dataSource.isNiceAdjusted()) {
			result = new DetectionResultAdjuster(context).detect();
		} else {
			result = new DetectionRunner(context).runStandard();
		}
		// If validate throws, the store below is skipped, and the next detect call detects again
		// rather than reusing the result.
		new ShellResultValidator(dataSource, result).validate();
		new ResultLogger(dataSource).store(result);
		return result;
	}

	/**
	 * Called only to fill the store; the returned result is dropped.
	 */
	public void detectSystem(ShellDataSource dataSource, FlaggedDescriptor monitor, ShellFactory shellFactory) {
		detect(dataSource, monitor, shellFactory);
	}

}
