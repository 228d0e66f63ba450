package com.lannevan.core.api.h.b;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.util.BinaryPayload;
import com.lannevan.core.api.xml.CalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Represents a simple time frame to filter result entries by. The {@link #getFrom() from} part can be omitted to drop
 * the bottom border of the time frame. <b>For the {@link #createWithNoTime(Calendar, Calendar)} from and to dates
 * times will be truncated.</b>
 * 
 */
@XmlAccessorType(XmlAccessType.NONE)
public class TimeFrame implements Cloneable {

    /**
     * The start {@link Calendar date} of the time frame.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(CalendarAdapter.class)
    private final Calendar from;

    /**
     * The end {@link Calendar date} of the time frame, or {@code null} for an open end.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(CalendarAdapter.class)
    private final Calendar to;

    /**
     * The messages for this class.
     */
    private static final String[] messages = { decode(""), decode(""), decode(""), decode("") };

    /**
     * The default c'tor for jaxb.
     */
    @SuppressWarnings("unused")
    private TimeFrame() {
        this.from = this.to = null;
    }

    /**
     * The default constructor. For a time frame that does not have the {@link #to} have a {@code null} value.
     * 
     * @param from the start for the {@link TimeFrame time frame}.
     * @param to the end {@link Calendar date} of the time frame
     */
    public TimeFrame(final Calendar from, final Calendar to) {

        if ((to != null) && (from != null)) {
            Preconditions.checkArgument(to.after(from), messages[0]);
        }

        this.from = from;
        this.to = to;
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
                mask = 33;
                break;
            case 1:
                mask = 114;
                break;
            case 2:
                mask = 110;
                break;
            case 3:
                mask = 26;
                break;
            default:
                mask = 113;
                break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * The {@link Calendar#HOUR HOUR}, {@link Calendar#MINUTE MINUTE}, {@link Calendar#SECOND SECOND} and
     * {@link Calendar#MILLISECOND MILLISECOND} fields from the provided {@link Calendar}s will be ignored, so the
     * resulting timeframe will be from midnight to midnight. Actually, the end of the timeframe will be the beginning
     * of the next day, so it's possible to define a timeframe of a single day using the this factory method:
     * 
     * <pre>
     * Calendar day = Calendar.getInstance();
     * TimeFrame timeFrame = TimeFrame.createWithNoTime(day, day);
     * </pre>
     * 
     * @param from the from
     * @param to the to
     * 
     * @return A new TimeFrame, not including any time values.
     */
    public static TimeFrame createWithNoTime(final Calendar from, final Calendar to) {
        Calendar fromTruncated = DateUtils.truncate(from, Calendar.DATE);
        Calendar toCeiling = DateUtils.ceiling(to, Calendar.DATE);

        return new TimeFrame(fromTruncated, toCeiling);
    }

    /**
     * Getter for {@link #from}.
     * 
     * @return {@link #from}, the start {@link Calendar date} of this {@link TimeFrame time frame}.
     */
    public Calendar getFrom() {
        return from != null ? (Calendar) from.clone() : null;
    }

    /**
     * Getter for {@link #to}.
     * 
     * @return {@link #to}, the end {@link Calendar date} of this {@link TimeFrame time frame}.
     */
    public Calendar getTo() {
        return to != null ? (Calendar) to.clone() : null;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Two time frames of the same class are equal if their {@link #from} and {@link #to} dates are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TimeFrame other = (TimeFrame) obj;

        if (!doEquals(from, other.from)) {
            return false;
        }
        if (!doEquals(to, other.to)) {
            return false;
        }

        return true;
    }

    /**
     * Does the equalizing. Either both are {@code null} or they are actually of the same time ({@link Calendar#equals()}).
     * 
     * @param ours the one {@link Calendar}
     * @param theirs the other {@link Calendar}
     * 
     * @return {@code true} if {@code ours} and {@code theirs} are <code>null||equal</code>. Not equal or only one is
     *         {@code null} will lead to a result of {@code false}.
     */
    private boolean doEquals(final Calendar ours, final Calendar theirs) {
        if (ours == null) {
            if (theirs != null) {
                return false;
            }
        } else if (!ours.equals(theirs)) {
            return false;
        }
        return true;
    }

    /**
     * Implements the hash code according to the members {@link #from} and {@link #to}.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((from == null) ? 0 : from.hashCode());
        return prime * result + ((to == null) ? 0 : to.hashCode());
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public String toString() {
        int updateCount = TimeFrameFilter.updateCount;

        SimpleDateFormat sdf = new SimpleDateFormat(messages[3]);

        String fromString = "";
        String toString = "";

        if (from != null) {
            fromString = sdf.format(from.getTime());
        }

        if (to != null) {
            toString = sdf.format(to.getTime());
        }

        String result = messages[1] + fromString + messages[2] + toString;
        if (updateCount != 0) {
            BinaryPayload.counter++;
        }
        return result;
    }
}
