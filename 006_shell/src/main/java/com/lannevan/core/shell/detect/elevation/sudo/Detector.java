package com.lannevan.core.shell.detect.elevation.sudo;

import com.lannevan.core.api.detection.DetectionResult;

/**
 * One step of the sudo / nice detection of a shell data source.
 */
public interface Detector {

	DetectionResult detect();

}
