/*
 * Builds progress trackers that differ only in the calculator and source-count reporter they are
 * wired with, passing both statistics and the complete flag through unchanged.
 */
package com.lannevan.core.kernel.monitoring.progress;

import com.lannevan.core.kernel.monitoring.state.MonitoringStateStatistic;

/** Factory of progress trackers with different calculators. */
public class ProgressTrackerFactory {

  //---------------------------------------------------------------------------
  // Implementation.
  //---------------------------------------------------------------------------
  public static ProgressTracker countBased(
      MonitoringStateStatistic primary, MonitoringStateStatistic secondary, boolean complete) {
    // The calculator keeps no state between calls, so one per tracker is cheap.
    final CountBasedOverallProgressCalculator overall = new CountBasedOverallProgressCalculator();
    return new ProgressTracker(primary, secondary, complete, overall, SourcesCountReporter.DEFAULT);
  }

  public static ProgressTracker sizeBased(
      MonitoringStateStatistic primary, MonitoringStateStatistic secondary, boolean complete) {
    final SizeProgressCalculator size = new SizeProgressCalculator();
    return new ProgressTracker(primary, secondary, complete, size, SourcesCountReporter.DEFAULT);
  }

  public static ProgressTracker sizeBasedTail(
      MonitoringStateStatistic primary, MonitoringStateStatistic secondary, boolean complete) {
    final SizeProgressCalculator size = new SizeProgressCalculator();
    // Uses the same size calculator as sizeBased; only the reporter differs, using the tail
    // variant.
    return new ProgressTracker(primary, secondary, complete, size, SourcesCountReporter.TAIL);
  }

}
