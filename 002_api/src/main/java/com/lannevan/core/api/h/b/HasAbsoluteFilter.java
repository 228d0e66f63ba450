package com.lannevan.core.api.h.b;

import com.lannevan.core.api.h.Filter;

/**
 * A filter that has an absolute filter which is created on {@link #initialize()}. A small interface which simply
 * returns the corresponding {@link TimeFrameFilter}.
 * 
 */
public interface HasAbsoluteFilter extends Filter {

    /**
     * Getter for the corresponding absolute filter.
     * 
     * @return the {@link TimeFrameFilter timeFrameFilter}
     */
    TimeFrameFilter getAbsoluteFilter();
}
