package com.lannevan.core.api.filter;

/**
 * Represents a filter that determines whether a given Path instance should be
 * excluded from results.
 */
@FunctionalInterface
public interface PathExclusion
{
    /**
     * Check whether the path this instance was built for should be
     * excluded from results.
     * @return {@code true} if instance should be filtered out,
     * {@code false} otherwise.
     */
    boolean isExcluded();
}
