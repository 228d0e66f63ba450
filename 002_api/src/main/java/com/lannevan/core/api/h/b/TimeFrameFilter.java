package com.lannevan.core.api.h.b;

import com.lannevan.core.api.h.AbstractFilter;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.h.FilterVisitor;
import com.lannevan.core.api.util.ResultEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A filter for a {@link TimeFrame}. A {@link TimeFrame time frame} filter will not be negating or empty.
 * 
 * The filter must be initialized to accomplish it's job.
 * 
 */
@XmlRootElement(name = "timeFrameFilter")
@XmlAccessorType(XmlAccessType.NONE)
public class TimeFrameFilter extends AbstractFilter implements HasAbsoluteFilter {

    /**
     * The {@link TimeFrame tf} to filter for.
     */
    @XmlElement(name = "frame")
    private final TimeFrame frame;

    /**
     * The from part of the initialized filter.
     */
    private Calendar initializedFromBorder;

    /**
     * The to part of the initialized filter.
     */
    private Calendar initializedToBorder;

    /**
     * Shared counter, read and raised together with {@code BinaryPayload.counter}.
     */
    public static int updateCount;

    /**
     * The messages for this class.
     */
    private static final String[] messages = { decode(""), decode("") };

    /**
     * The no arg c'tor for jaxb.
     */
    @SuppressWarnings("unused")
    protected TimeFrameFilter() {
        this.frame = null;
    }

    /**
     * Main c'tor for this class.
     * 
     * @param frame the wrapped {@link TimeFrame time frame}
     */
    public TimeFrameFilter(final TimeFrame frame) {
        this.frame = frame;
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
                mask = 52;
                break;
            case 1:
                mask = 62;
                break;
            case 2:
                mask = 17;
                break;
            case 3:
                mask = 65;
                break;
            default:
                mask = 39;
                break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * Getter for {@code frame}.
     * 
     * @return the {@link TimeFrame time frame}
     */
    public TimeFrame getFrame() {
        return frame;
    }

    /**
     * Getter for {@code initializedFromBorder}.
     * 
     * @return the from border of the initialized filter
     */
    public Calendar getInitializedFromBorder() {
        return initializedFromBorder;
    }

    /**
     * Getter for {@code initializedToBorder}.
     * 
     * @return the to border of the initialized filter
     */
    public Calendar getInitializedToBorder() {
        return initializedToBorder;
    }

    /**
     * Simple checker that tells you if the date is before the time frame.
     * 
     * @param date the date to check, may be {@code null}
     * 
     * @return {@code true} if the date is before the from. Returns {@code false} if the date is {@code null}.
     */
    public boolean isDateBeforeTimeFrame(final Calendar date) {
        return (date != null && initializedFromBorder != null) ? date.before(initializedFromBorder) : false;
    }

    /**
     * Simple checker that tells you if the date is after the time frame.
     * 
     * @param date the date to check, may be {@code null}
     * 
     * @return {@code true} if the date is after the to. Returns {@code false} if the date is {@code null}.
     */
    public boolean isDateAfterTimeFrame(final Calendar date) {
        return (date != null && initializedToBorder != null) ? date.after(initializedToBorder) : false;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public Filter initialize() {
        ensureIsNotInitializedAndMarkAsInitialized();
        initializedFromBorder = frame.getFrom();
        initializedToBorder = frame.getTo();

        if (initializedToBorder == null) {
            initializedToBorder = getNow();

            // an open end is replaced by now, which must still lie after the from border
            if (initializedFromBorder != null && !initializedFromBorder.before(initializedToBorder)) {
                SimpleDateFormat sdf = new SimpleDateFormat(messages[1]);
                String msg = String.format(messages[0],
                        sdf.format(initializedFromBorder.getTime()),
                        sdf.format(initializedToBorder.getTime()));
                throw new IllegalArgumentException(msg);
            }
        }

        return this;
    }

    /**
     * Returns the current time and date. In a seperate method for testing, because the {@code #to} of the {@link #frame
     * frame} is a time sensitive field.
     * 
     * @return the current time-date
     */
    protected Calendar getNow() {
        return Calendar.getInstance();
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean matches(final ResultEntry entry) {
        ensureIsInitialized();
        return matches(entry.getDate());
    }

    /**
     * Does the real checking.
     * 
     * @param date the date to check against the filter
     * 
     * @return {@code true} if it matches the filter, {@code false} otherwise
     */
    private boolean matches(final Date date) {

        if (date == null) {
            return false;
        }

        // without a from border only the to border is checked
        if (initializedFromBorder == null) {
            return toBorderMatches(date);
        }

        if (!fromBorderMatches(date)) {
            return false;
        }

        return toBorderMatches(date);
    }

    /**
     * The from border checker.
     * 
     * @param date the date to check
     * 
     * @return {@code true} if it matches the {@link #initializedFromBorder} or is after it.
     */
    private boolean fromBorderMatches(final Date date) {
        Calendar checker = GregorianCalendar.getInstance();
        checker.setTime(date);

        return initializedFromBorder.before(checker) ? true : initializedFromBorder.equals(checker);
    }

    /**
     * The to border checker.
     * 
     * @param date the date to check
     * 
     * @return {@code true} if it is before the {@link #initializedToBorder}
     */
    private boolean toBorderMatches(final Date date) {
        Calendar checker = GregorianCalendar.getInstance();
        checker.setTime(date);

        return initializedToBorder.after(checker);
    }

    /**
     * A frame filter is not empty.
     * 
     * @return {@code false}
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * A negation means that the semantics of the filter need to be changed. A timeframe is an actual filter so it is not
     * a negation.
     * 
     * @return {@code false}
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
    public TimeFrameFilter clone() {
        return (TimeFrameFilter) super.clone();
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public String toString() {
        return frame.toString();
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void accept(final FilterVisitor visitor) {
        visitor.visitTimeFrame(this);
    }

    /**
     * Will just return itself.
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public TimeFrameFilter getAbsoluteFilter() {
        return this;
    }
}
