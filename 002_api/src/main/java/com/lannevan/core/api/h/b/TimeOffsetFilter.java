package com.lannevan.core.api.h.b;

import com.lannevan.core.api.h.FilterVisitor;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A filter for defining offsets relative to a given {@link TimeUnit}. When searching the filter will create a
 * {@link TimeFrameFilter} relative to the {@link #getNow() now}.
 * 
 */
@XmlRootElement(name = "timeOffsetFilter")
@XmlAccessorType(XmlAccessType.NONE)
public class TimeOffsetFilter extends TimeRelativeFilter {

    /**
     * The {@link TimeUnit timeUnit} of this filter.
     */
    @XmlAttribute
    private final TimeUnit timeUnit;

    /**
     * The offset for the filter.
     */
    @XmlAttribute
    private final long offset;

    /**
     * The default c'tor for jaxb.
     */
    @SuppressWarnings("unused")
    protected TimeOffsetFilter() {
        this.timeUnit = null;
        this.offset = 0l;
    }

    /**
     * Main c'tor for this class.
     * 
     * @param timeUnit the {@link TimeUnit timeUnit} for this filter
     * @param offset the offset for the filter
     */
    public TimeOffsetFilter(final TimeUnit timeUnit, final long offset) {
        this.timeUnit = timeUnit;
        this.offset = offset;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    TimeFrameFilter doTranslateToAbsoluteFilter(final Calendar now) {
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(now.getTimeInMillis() - timeUnit.toMillis(offset));

        return new TimeFrameFilter(createTimeFrame(from, getToBorder(now)));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public TimeOffsetFilter clone() {
        return (TimeOffsetFilter) super.clone();
    }

    /**
     * Getter for the {@link TimeUnit timeUnit} this filter was constructed with.
     * 
     * @return {@link #timeUnit}
     */
    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    /**
     * Getter for the offset this filter was constructed with.
     * 
     * @return {@link #offset}
     */
    public long getOffset() {
        return offset;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void accept(FilterVisitor visitor) {
        visitor.visitTimeOffset(this);
    }
}
