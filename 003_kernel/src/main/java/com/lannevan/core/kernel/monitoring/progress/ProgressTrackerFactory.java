package com.lannevan.core.kernel.monitoring.progress;

import com.lannevan.core.kernel.monitoring.state.MonitoringStateStatistic;

/** Factory of progress trackers with different calculators. */
public class ProgressTrackerFactory {

  //---------------------------------------------------------------------------
  // Implementation.
  //---------------------------------------------------------------------------
  public static ProgressTracker countBased(
      MonitoringStateStatistic evaluate, MonitoringStateStatistic second, boolean complete) {
    final CountBasedOverallProgressCalculator overall = new CountBasedOverallProgressCalculator();
    return new ProgressTracker(evaluate, second, complete, overall, SourcesCountReporter.DEFAULT);
  }

  public static ProgressTracker sizeBased(
      MonitoringStateStatistic evaluate, MonitoringStateStatistic second, boolean complete) {
    final SizeProgressCalculator size = new SizeProgressCalculator();
    return new ProgressTracker(evaluate, second, complete, size, SourcesCountReporter.DEFAULT);
  }

  public static ProgressTracker sizeBasedTail(
      MonitoringStateStatistic evaluate, MonitoringStateStatistic second, boolean complete) {
    final SizeProgressCalculator size = new SizeProgressCalculator();
    return new ProgressTracker(evaluate, second, complete, size, SourcesCountReporter.TAIL);
  }

}
