/*
 * Declares one method that maps a path D, here a FileSystemPath2, and a FlaggedDescriptor to
 * PathEntries.
 */
package com.lannevan.core.api.detectors;

import com.lannevan.core.api.util.PathEntries;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.FileSystemPath2;

public interface ScanDetector<D extends FileSystemPath2> extends Detector {

	PathEntries scan(D path, FlaggedDescriptor desc);

}
