/*
 * Declares two switches: one for time-range search optimization and one for taking the file
 * modification date into account.
 */
package com.lannevan.core.api.search.engine;

public interface SearchOptions {

    boolean isTimeRangeSearchOptimizationEnabled();

    boolean isConsiderFileModificationDate();

}
