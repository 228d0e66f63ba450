package com.lannevan.core.api.h;

import com.lannevan.core.api.filter.text.TextFilter;
import com.lannevan.core.api.h.b.CurrentTimeUnitFilter;
import com.lannevan.core.api.h.b.TimeFrameFilter;
import com.lannevan.core.api.h.b.TimeOffsetFilter;

public interface FilterVisitor {

    /**
     * Visit an empty filter
     * @param empty filter visited by this visitor
     */
    void visitEmpty(EmptyFilter empty);

    /**
     * Visit a group filter
     * @param groupingFilter filter visited by this visitor
     */
    void visitGrouping(GroupingFilter groupingFilter);

    /**
     * Visit a text filter
     * @param textFilter filter visited by this visitor
     */
    void visitText(TextFilter textFilter);

    /**
     * Visit a time frame filter
     * @param timeFrame filter visited by this visitor
     */
    void visitTimeFrame(TimeFrameFilter timeFrame);

    /**
     * Visit a time offset filter
     * @param timeOffsetFilter filter visited by this visitor
     */
    void visitTimeOffset(TimeOffsetFilter timeOffsetFilter);

    /**
     * Visit a current time unit filter
     * @param timeUnitFilter filter visited by this visitor
     */
    void visitCurrentTimeUnit(CurrentTimeUnitFilter timeUnitFilter);
}
