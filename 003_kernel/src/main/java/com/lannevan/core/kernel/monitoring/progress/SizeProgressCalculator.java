/*
 * Reports index bytes as a rounded percentage of cache bytes, both taken from the size status of
 * the first statistic given.
 */
package com.lannevan.core.kernel.monitoring.progress;

import com.lannevan.core.kernel.monitoring.state.MonitoringStateStatistic;

class SizeProgressCalculator implements ProgressCalculator {

  @Override
  public int calculate(MonitoringStateStatistic evaluate, MonitoringStateStatistic second, boolean complete) {
    final MonitoringStateStatistic.SizeStatus stat = evaluate.getSizeStatus();
    final long total = stat.cacheBytes;
    final long current = stat.indexBytes;
    int result = 0;
    if (complete) {
      result = 100;
      if (!ProgressTracker.debug) {
        return result;
      }
    }
    // Zero cache bytes skip the division and keep the value set above.
    if (total > 0) {
      result = Math.round((float) current / (float) total * 100);
    }
    return result;
  }

}
