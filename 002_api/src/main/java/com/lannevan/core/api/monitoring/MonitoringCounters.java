/*
 * Mutable holder for monitoring statistics: an enabled switch, a count, firstSeen and lastSeen,
 * minimum and maximum values, an average and a deviation. It computes nothing itself and only
 * stores what callers set through its accessors. toString renders all eight fields with
 * commons-lang ToStringBuilder.
 */
package com.lannevan.core.api.monitoring;

import com.lannevan.core.api.util.BinaryPayload;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MonitoringCounters
{
    /**
     * Defaults to false, so a new instance reports disabled until setEnabled(true) is called.
     */
    private boolean    enabled;
    private int        count;
    private long       firstSeen;
    private long       lastSeen;
    /**
     * All numeric fields start at zero; nothing here keeps minValue at or below maxValue, or ties
     * count to the other statistics.
     */
    private long       minValue;
    private long       maxValue;
    private double     average;
    private double     deviation;
    public static boolean verbose;
    /**
     * Eight field labels, resolved once at class load; toString pairs them with fields by index,
     * not in array order, so the label order and the field order must be changed together.
     */
    private final static String []labels;
    static
    {
        labels = new String[] { decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("") };
    }

    // strings are stored XOR-masked and unmasked on class load
    private static String decode(final String encoded)
    {
        // Each character is XORed with one of five masks chosen by its position modulo 5, and the
        // result is interned.
        final char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++)
        {
            final int mask;
            switch (pos % 5)
            {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 103;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Plain negation of isEnabled.
     */
    public boolean isDisabled()
    {
        return !isEnabled();
    }

    public int getCount()
    {
        return count;
    }

    public long getLastSeen()
    {
        return lastSeen;
    }

    public long getMinValue()
    {
        return minValue;
    }

    public long getMaxValue()
    {
        return maxValue;
    }

    public void setCount(final int count)
    {
        this.count = count;
    }

    public void setLastSeen(final long lastSeen)
    {
        this.lastSeen = lastSeen;
    }

    public void setMinValue(final long minValue)
    {
        this.minValue = minValue;
    }

    public void setMaxValue(final long maxValue)
    {
        this.maxValue = maxValue;
    }

    public void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
    }

    public long getFirstSeen()
    {
        return firstSeen;
    }

    public void setFirstSeen(final long firstSeen)
    {
        this.firstSeen = firstSeen;
    }

    public double getAverage()
    {
        return average;
    }

    public void setAverage(final double average)
    {
        this.average = average;
    }

    public double getDeviation()
    {
        return deviation;
    }

    public void setDeviation(final double deviation)
    {
        this.deviation = deviation;
    }

    @Override
    public String toString()
    {
        final boolean flag = verbose;
        // SHORT_PREFIX_STYLE prints the simple class name followed by label=value pairs in
        // brackets; the append order below sets the output order, starting with enabled and count.
        final String result = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append(labels[3], enabled)
            .append(labels[6], count)
            .append(labels[7], firstSeen)
            .append(labels[2], lastSeen)
            .append(labels[4], minValue)
            .append(labels[5], maxValue)
            .append(labels[1], average)
            .append(labels[0], deviation)
            .build();
        if (flag)
        {
            BinaryPayload.verboseCount++;
        }
        return result;
    }
}
