package com.lannevan.core.kernel.monitoring.progress;

import com.lannevan.core.api.monitoring.MonitoringCounters;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateStatistic;

/** Writes the source counts of an operation to its progress report: the number of sources (first seen), the
 * number done (average) and the number still running (deviation). */
enum SourcesCountReporter {

  /** Counts the tasks of the primary sources, or of all sources when no primary task was started. */
  DEFAULT {
    @Override
    void report(MonitoringStateStatistic primary, MonitoringStateStatistic secondary, MonitoringCounters result) {
      final MonitoringStateStatistic sources = primary.getStartedCount() > 0 ? primary : secondary;
      result.setFirstSeen(sources.getStartedCount());
      result.setAverage(sources.getFinishedCount());
      result.setDeviation(Math.max(0, sources.getStartedCount() - sources.getTerminatedCount()));
    }
  },

  /** Counts tailed sources: those tailed now are running, those whose tail stopped are done. */
  TAIL {
    @Override
    void report(MonitoringStateStatistic primary, MonitoringStateStatistic secondary, MonitoringCounters result) {
      result.setFirstSeen(primary.getStartedCount() + secondary.getStartedCount());
      result.setAverage(primary.settledKeys.size() + secondary.settledKeys.size());
      result.setDeviation(primary.activeKeys.size() + secondary.activeKeys.size());
    }
  };

  abstract void report(MonitoringStateStatistic primary, MonitoringStateStatistic secondary, MonitoringCounters result);

}
