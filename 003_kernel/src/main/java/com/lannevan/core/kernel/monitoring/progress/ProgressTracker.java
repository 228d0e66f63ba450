package com.lannevan.core.kernel.monitoring.progress;

import com.lannevan.core.api.monitoring.MonitoringCounters;
import com.lannevan.core.kernel.monitoring.state.MonitoringStateStatistic;

/** Calculates and reports overall progress to the result.
 * It can have one of the next methods of progress calculation:
 * <ul>
 * <li>count based - counting sources completed</li>
 * <li>size based - counting index bytes size</li>
 * <li>size based tail - specific variant for the tail state</li>
 * </ul> */
public class ProgressTracker {

  //---------------------------------------------------------------------------
  // Static injections.
  //---------------------------------------------------------------------------
  public static boolean debug = false;

  //---------------------------------------------------------------------------
  // Members.
  //---------------------------------------------------------------------------
  private final MonitoringStateStatistic primary;
  private final MonitoringStateStatistic secondary;
  /** Whether the statistic is complete. */
  private final boolean complete;
  /** Report destination. */
  private MonitoringCounters result;
  // Delegates.
  private final ProgressCalculator calculator;
  private final SourcesCountReporter reporter;

  //---------------------------------------------------------------------------
  // Life cycle.
  //---------------------------------------------------------------------------
  ProgressTracker(
      MonitoringStateStatistic primary,
      MonitoringStateStatistic secondary,
      boolean complete,
      ProgressCalculator calculator,
      SourcesCountReporter reporter) {
    super();
    this.primary = primary;
    this.secondary = secondary;
    this.complete = complete;
    this.calculator = calculator;
    this.reporter = reporter;
  }

  //---------------------------------------------------------------------------
  // Implementation.
  //---------------------------------------------------------------------------
  public MonitoringCounters track() {
    result  = new MonitoringCounters();
    run();
    return result;
  }

  private void run() {
    reportSources();
    reportSizes();
    reportProgress();
    result.setEnabled(complete);
    reportTime();
  }

  //---------------------------------------------------------------------------
  // Utility methods.
  //---------------------------------------------------------------------------

  /** Writes source counts to the result. */
  private void reportSources() {
    reporter.report(primary, secondary, result);
  }

  private void reportSizes() {
    MonitoringStateStatistic.SizeStatus stat = secondary.getSizeStatus();
    result.setMinValue(stat.cacheBytes);
    result.setMaxValue(stat.indexBytes);
  }

  private void reportProgress() {
    int prg = calculator.calculate(secondary, primary, complete);
    result.setCount(prg);
  }

  private void reportTime() {
    if (result.isEnabled()) {
      final long spent = System.currentTimeMillis() - Math.min(secondary.startTime, this.primary.startTime);
      double value = Math.max(spent, 1000L);
      result.setLastSeen(Math.round(value / 1000D));
      if (!debug) {
        return;
      }
    }
    final long spent = System.currentTimeMillis() - Math.min(secondary.startTime, this.primary.startTime);
    result.setLastSeen(Math.round((double) spent / 1000D));
  }

}
