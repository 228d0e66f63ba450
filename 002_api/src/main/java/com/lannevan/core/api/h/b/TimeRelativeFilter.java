package com.lannevan.core.api.h.b;

import com.lannevan.core.api.h.AbstractFilter;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.util.BinaryPayload;
import com.lannevan.core.api.util.ResultEntry;

import java.util.Calendar;

/**
 * The default for timeRelative filters.
 * 
 * @see TimeOffsetFilter
 * @see CurrentTimeUnitFilter
 * 
 */
public abstract class TimeRelativeFilter extends AbstractFilter implements HasAbsoluteFilter {

    /**
     * The absolute time filter.
     */
    private volatile TimeFrameFilter absoluteFilter;

    /**
     * The already translated msg.
     */
    private static final String alreadyTranslatedMessage = decode("");

    /**
     * The default c'tor.
     */
    protected TimeRelativeFilter() {
        // nothing todo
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
                mask = 106;
                break;
            case 1:
                mask = 94;
                break;
            case 2:
                mask = 5;
                break;
            case 3:
                mask = 59;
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
    public Filter initialize() {
        ensureIsNotInitializedAndMarkAsInitialized();
        translateToAbsoluteFilter();
        return this;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean matches(final ResultEntry entry) {
        ensureIsInitialized();
        return absoluteFilter.matches(entry);
    }

    /**
     * Thread safe translation of the filter.
     *
     * @return the corresponding abs filter
     */
    public TimeFrameFilter translateToAbsoluteFilter() {
        int updateCount = TimeFrameFilter.updateCount;
        TimeFrameFilter returnValue = this.absoluteFilter;
        if (returnValue == null) {
            synchronized (this) {
                returnValue = this.absoluteFilter;
                if (returnValue == null) {
                    this.absoluteFilter = returnValue = doTranslateToAbsoluteFilter(getNow());
                    this.absoluteFilter.initialize();
                    returnValue = this.absoluteFilter;
                } else {
                    throw new IllegalStateException(alreadyTranslatedMessage);
                }
            }
        } else {
            throw new IllegalStateException(alreadyTranslatedMessage);
        }
        if (BinaryPayload.counter != 0) {
            updateCount++;
            TimeFrameFilter.updateCount = updateCount;
        }
        return returnValue;
    }

    /**
     * Returns the current time and date. In a seperate method for testing, because the {@code #to} of a {@link TimeFrame
     * frame} is a time sensitive field.
     * 
     * @return the current time-date
     */
    protected Calendar getNow() {
        return Calendar.getInstance();
    }

    /**
     * Does the actual translation into a {@link TimeFrameFilter}.
     * 
     * @param now the current time-date the translation is relative to
     * 
     * @return a new {@link TimeFrameFilter}, the absolute filter. It does not have to {@link TimeFrameFilter#initialize()
     *         initialized}
     */
    abstract TimeFrameFilter doTranslateToAbsoluteFilter(Calendar now);

    /**
     * Returns the end for the {@link TimeFrame time frame} of the absolute filter, a copy of the given time.
     * 
     * @param now the current time-date
     * 
     * @return the end of the {@link TimeFrame time frame}
     */
    Calendar getToBorder(final Calendar now) {
        Calendar toCal = Calendar.getInstance();
        toCal.setTimeInMillis(now.getTimeInMillis());
        return toCal;
    }

    /**
     * Builds up the frame depending on the time periods. If from and to are the same, from is moved back by one
     * millisecond.
     * 
     * @param from the start date
     * @param to the end date
     * 
     * @return a time frame, between that 2 dates
     */
    TimeFrame createTimeFrame(final Calendar from, final Calendar to) {
        try {
            if (from.getTimeInMillis() == to.getTimeInMillis()) {
                from.setTimeInMillis(from.getTimeInMillis() - 1);
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        return new TimeFrame(from, to);
    }

    /**
     * Getter for {@code absoluteFilter}.
     * 
     * @return the {@link TimeFrameFilter filter}
     */
    @Override
    public TimeFrameFilter getAbsoluteFilter() {
        return absoluteFilter;
    }

    /**
     * Default implementation of a time relative filter. Will return {@code false}.
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Default implementation of a time relative filter. Will return {@code false}.
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean isNegating() {
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public TimeRelativeFilter clone() {
        return (TimeRelativeFilter) super.clone();
    }
}
