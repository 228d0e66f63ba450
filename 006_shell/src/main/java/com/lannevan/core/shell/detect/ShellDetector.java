package com.lannevan.core.shell.detect;

import com.lannevan.core.api.detector.Detector;
import com.lannevan.core.api.output.report.MessageReporter;
import com.lannevan.core.api.progress.ProgressMonitor;
import com.lannevan.core.api.result.DetectionResult;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellPath;
import com.lannevan.core.shell.detection.nice.adjustment.DetectionDefaults;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellFactory;

public class ShellDetector implements Detector<ShellDataSource, ShellPath> {

    private final ShellFactory shellFactory;
    private final ShellDetectHandler handler;

    public ShellDetector(ShellFactory shellFactory, ShellScriptLoader shellScriptLoader) {
        this.shellFactory = shellFactory;
        this.handler = new ShellDetectHandler(shellScriptLoader);
    }

	@Override
	public DetectionResult detect(ShellDataSource dataSource, ProgressMonitor monitor) {
		return handler.detect(dataSource, monitor, shellFactory);
	}

	@Override
	public DetectionResult redetect(ShellDataSource dataSource, ProgressMonitor monitor) {
		return handler.redetect(dataSource, monitor, shellFactory);
	}

	@Override
	public DetectionResult defaultResult(ShellDataSource dataSource) {
		return DetectionDefaults.resultFor(dataSource);
	}

    @Override
    public boolean isEntryDelimiterTooLong(ShellPath path) {
        return new ShellStrategyChecker(path.getDataSource().getDetectionResult()).isTooLong(path.getStrategy().getEntryDelimiter());
    }

    @Override
    public boolean checkDateRegex(ShellPath path, ProgressMonitor monitor, MessageReporter reporter) {
        return new ShellStrategyChecker(redetect(path.getDataSource(), monitor)).checkDateRegex(path, reporter);
    }

    @Override
    public boolean checkEntryDelimiter(ShellPath path, ProgressMonitor monitor, MessageReporter reporter) {
        return new ShellStrategyChecker(redetect(path.getDataSource(), monitor)).checkEntryDelimiter(path, reporter);
    }
}
