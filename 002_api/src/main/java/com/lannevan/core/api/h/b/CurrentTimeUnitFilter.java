package com.lannevan.core.api.h.b;

import com.lannevan.core.api.h.FilterVisitor;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A filter for filtering entries for the current {@link TimeUnit}. When searching the current filter will create an
 * absolute {@link TimeFrame} relative to the {@link #getNow() now}. This kind of filter is not negating.
 * 
 */
@XmlRootElement(name = "currentTimeUnitFilter")
@XmlAccessorType(XmlAccessType.NONE)
public class CurrentTimeUnitFilter extends TimeRelativeFilter {

    /**
     * The {@link TimeUnit timeUnit} of this filter.
     */
    @XmlAttribute
    private final TimeUnit timeUnit;

    /**
     * The error msg prefix if a time unit is not supported.
     */
    private static final String unsupportedUnitPrefix = decode("");

    /**
     * The default c'tor for jaxb.
     */
    @SuppressWarnings("unused")
    protected CurrentTimeUnitFilter() {
        this.timeUnit = null;
    }

    /**
     * The default constructor.
     * 
     * @param timeUnit the {@link TimeUnit timeUnit} of this filter, must not be {@code null}.
     */
    public CurrentTimeUnitFilter(final TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    /**
     * Reverses the character scrambling of the string constants of this class.
     * 
     * @param scrambled the scrambled text
     * 
     * @return the plain text
     */
    private static String decode(final String scrambled) {
        char[] chars = scrambled.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
            case 0:
                mask = 89;
                break;
            case 1:
                mask = 4;
                break;
            case 2:
                mask = 43;
                break;
            case 3:
                mask = 55;
                break;
            default:
                mask = 51;
                break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    TimeFrameFilter doTranslateToAbsoluteFilter(final Calendar now) {
        Calendar currentTimeAsCalendar = (Calendar) now.clone();
        try {
            switch (timeUnit) {
            case DAYS:
                currentTimeAsCalendar.set(Calendar.HOUR_OF_DAY, 0);
            case HOURS:
                currentTimeAsCalendar.set(Calendar.MINUTE, 0);
            case MINUTES:
                currentTimeAsCalendar.set(Calendar.SECOND, 0);
            case SECONDS:
                currentTimeAsCalendar.set(Calendar.MILLISECOND, 0);
            case MILLISECONDS:
                break;
            default:
                throw new IllegalArgumentException(unsupportedUnitPrefix + timeUnit);
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }

        return new TimeFrameFilter(createTimeFrame(currentTimeAsCalendar, getToBorder(now)));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public CurrentTimeUnitFilter clone() {
        return (CurrentTimeUnitFilter) super.clone();
    }

    /**
     * Getter for the {@link #timeUnit timeUnit}.
     * 
     * @return the {@link #timeUnit timeUnit} this filter was constructed with
     */
    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void accept(FilterVisitor visitor) {
        visitor.visitCurrentTimeUnit(this);
    }
}
