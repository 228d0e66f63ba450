/*
 * Three methods map a DataSource S to a DetectionResult; detect and verify also take a
 * FlaggedDescriptor. Three boolean checks take a path P, and the allowed and blocked checks add a
 * descriptor and a LifecycleSink.
 */
package com.lannevan.core.api.detectors;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.entry.log.LifecycleSink;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.FileSystemPath2;

public interface ResultDetector<S extends DataSource, P extends FileSystemPath2> extends Detector {

	DetectionResult detect(S source, FlaggedDescriptor descriptor);

	DetectionResult verify(S source, FlaggedDescriptor descriptor);

	DetectionResult detectBasic(S source);

	boolean isSupported(P path);

	boolean isAllowed(P path, FlaggedDescriptor desc, LifecycleSink loggerPool);

	boolean isBlocked(P path, FlaggedDescriptor desc, LifecycleSink logger);

}
