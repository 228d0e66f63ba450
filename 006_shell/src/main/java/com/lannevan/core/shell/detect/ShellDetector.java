/*
 * Adapts shell data sources to the ResultDetector interface. Full detection and re-verification go
 * to a ShellDetectHandler built around the script loader, while the basic result comes from
 * DetectionDefaults without the factory. The path checks wrap a DetectionResult in a
 * ShellStrategyChecker. isAllowed and isBlocked re-run verify on every call, whereas isSupported
 * reuses the result already stored on the data source.
 */
package com.lannevan.core.shell.detect;

import com.lannevan.core.api.detectors.ResultDetector;
import com.lannevan.core.api.entry.log.LifecycleSink;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellPath;
import com.lannevan.core.shell.detection.nice.adjustment.DetectionDefaults;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellFactory;

public class ShellDetector implements ResultDetector<ShellDataSource, ShellPath> {

    /**
     * Not used here directly; it is passed to the handler on each detect and verify call.
     */
    private final ShellFactory shellFactory;
    private final ShellDetectHandler handler;

    public ShellDetector(ShellFactory shellFactory, ShellScriptLoader shellScriptLoader) {
        this.shellFactory = shellFactory;
        this.handler = new ShellDetectHandler(shellScriptLoader);
    }

	@Override
	public DetectionResult detect(ShellDataSource dataSource, FlaggedDescriptor monitor) {
		return handler.detect(dataSource, monitor, shellFactory);
	}

	@Override
	public DetectionResult verify(ShellDataSource dataSource, FlaggedDescriptor monitor) {
		return handler.redetect(dataSource, monitor, shellFactory);
	}

	@Override
	public DetectionResult detectBasic(ShellDataSource dataSource) {
		return DetectionDefaults.resultFor(dataSource);
	}

    @Override
    public boolean isSupported(ShellPath path) {
        // Returns the checker's isTooLong verdict for the entry delimiter. It is true when the
        // translated delimiter length plus two exceeds the stored maxOffset, and false when that
        // result has no maxOffset.
        return new ShellStrategyChecker(path.getDataSource().getDetectionResult()).isTooLong(path.getStrategy().getEntryDelimiter());
    }

    @Override
    public boolean isAllowed(ShellPath path, FlaggedDescriptor monitor, LifecycleSink reporter) {
        // Each call first runs a fresh redetection through verify and then checks the date regex.
        // A warning goes to reporter when the regex is too long, and an exception inside the check
        // also yields true.
        return new ShellStrategyChecker(verify(path.getDataSource(), monitor)).checkDateRegex(path, reporter);
    }

    @Override
    public boolean isBlocked(ShellPath path, FlaggedDescriptor monitor, LifecycleSink reporter) {
        return new ShellStrategyChecker(verify(path.getDataSource(), monitor)).checkEntryDelimiter(path, reporter);
    }
}
