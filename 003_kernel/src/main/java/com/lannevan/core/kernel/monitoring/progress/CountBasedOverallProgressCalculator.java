/*
 * Turns source counts from two statistics into a whole-number percentage of finished sources among
 * started ones. Each call builds a helper that reads the four counters once, so the choice of
 * numerator and the division use the same snapshot. The second statistic picks the numerator: its
 * own finished count while it still has unfinished started sources, otherwise the finished counts
 * of both.
 */
package com.lannevan.core.kernel.monitoring.progress;

import com.lannevan.core.kernel.monitoring.state.MonitoringStateStatistic;

/** Counts based calculator: progress is the share of finished sources
 * among the started ones. */
class CountBasedOverallProgressCalculator implements ProgressCalculator {

  //---------------------------------------------------------------------------
  // Constants.
  //---------------------------------------------------------------------------
  private static final double HUNDRED = 100D;

  //---------------------------------------------------------------------------
  // Implementation.
  //---------------------------------------------------------------------------
  @Override
  public int calculate(MonitoringStateStatistic evaluate,
      MonitoringStateStatistic second, boolean complete) {
    final CalculatorHelper pc = new CalculatorHelper(evaluate, second);
    return pc.result();
  }

  //---------------------------------------------------------------------------
  // Nested classes.
  //---------------------------------------------------------------------------

  /** Encapsulates logic of calculation in different conditions. */
  private class CalculatorHelper {

    private final int secondCount;
    private final int totalCount;
    private final int secondSize;
    private final int totalSize;

    //-------------------------------------------------------------------------
    // Life cycle.
    //-------------------------------------------------------------------------
    private CalculatorHelper(MonitoringStateStatistic evaluate, MonitoringStateStatistic second) {
      // The started counts of both statistics always form the denominator, whichever numerator is
      // chosen.
      this.totalCount = evaluate.getStartedCount() + second.getStartedCount();
      this.secondCount = second.getStartedCount();
      this.totalSize = evaluate.getFinishedCount() + second.getFinishedCount();
      this.secondSize = second.getFinishedCount();
    }

    //-------------------------------------------------------------------------
    // Utility methods.
    //-------------------------------------------------------------------------
    private int result() {
      // Example: evaluate has 4 started and 2 finished, second has 6 started; with 6 of second
      // finished the result is 8/10 = 80, with 3 finished it is 3/10 = 30.
      return useTotal() ?
          percent(totalSize, totalCount) :
          percent(secondSize, totalCount);
    }

    private boolean useTotal() {
      // && binds tighter than ||, so this holds when the second statistic has started nothing, or
      // has finished every source it started.
      if (secondCount > 0 && secondCount == secondSize || secondCount == 0) {
        return true;
      }
      return false;
    }

    private int percent(int part, int whole) {
      // Floors rather than rounds, so 2 of 3 gives 66; with nothing started and nothing finished,
      // 0/0 is NaN and the int cast yields 0.
      return (int) Math.floor(((double) part / (double) whole) * HUNDRED);
    }

  }

}
