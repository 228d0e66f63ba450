/*
 * Detects the elevation setup for a shell data source by combining two detection passes. detect
 * always runs both passes, and the initial pass runs first. The initial pass reads a looked-up
 * result when the source is nice-adjusted and otherwise runs SudoWithSuDetector; the standard pass
 * runs DetectionRunner. A nice-adjusted source whose standard pattern equals the cached pattern is
 * stored and returned as is. Every other case goes to SudoAttemptDetector, which takes the
 * standard result as its local result and the initial result as its remote one.
 */
package com.lannevan.core.shell.cache;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.shell.detect.elevation.sudo.DetectionContext;
import com.lannevan.core.shell.detect.elevation.sudo.DetectionLookup;
import com.lannevan.core.shell.detect.elevation.sudo.Detector;
import com.lannevan.core.shell.detect.elevation.sudo.ResultLogger;
import com.lannevan.core.shell.detect.elevation.sudo.runner.DetectionRunner;

public class CachingDetector implements Detector {
    private final DetectionContext context;
    private final ResultLogger recorder;

    public CachingDetector(DetectionContext context) {
        this.context = context;
        this.recorder = new ResultLogger(context.dataSource);
        // A missing sudo configuration makes construction fail with IllegalArgumentException, and
        // SudoAttemptDetector reads that configuration later.
        Preconditions.checkArgument(context.dataSource.getSudoConfig() != null);
    }
    @Override
    public DetectionResult detect() {
        final DetectionResult initialResult = detectInitial();
        final DetectionResult standardResult = detectStandard();
        return mergeResults(standardResult, initialResult);
    }
    private DetectionResult detectInitial() {
        if (isNice()) {
            return DetectionLookup.lookup(context.dataSource).getDetectionResult();
        }
        return new SudoWithSuDetector(context).detect();
    }
    private DetectionResult detectStandard() {
        return new DetectionRunner(context).runStandard();
    }
    private DetectionResult mergeResults(DetectionResult standardResult, DetectionResult initialResult) {
        if (isNice() && matchesCached(standardResult)) {
            recorder.store(standardResult);
            return standardResult;
        }
        return new SudoAttemptDetector(context, standardResult, initialResult).detect();
    }
    private boolean isNice() {
        return context.dataSource.isNiceAdjusted();
    }
    private boolean matchesCached(DetectionResult actual) {
        DetectionResult cached = DetectionLookup.lookupCached(context.dataSource).getDetectionResult();
        return cached.pattern.equals(actual.pattern);
    }
}
