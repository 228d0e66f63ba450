package com.lannevan.core.kernel.monitoring.progress;

import com.lannevan.core.kernel.monitoring.state.MonitoringStateStatistic;

/** Calculates overall progress basing on two values. */
interface ProgressCalculator {

  int calculate(MonitoringStateStatistic evaluate, MonitoringStateStatistic second, boolean complete);

}
