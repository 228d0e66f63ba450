/*
 * Holds search and tail settings, bound to XML field by field through JAXB, and serves them
 * directly as SearchOptions and TailOptions through the methods marked Override. The static range
 * bounds sit beside the fields but are not bound, since JAXB skips static fields, and the setters
 * store values without checking those bounds. The default filter format comes from unscramble, a
 * position-keyed XOR with its own five masks.
 */
package com.lannevan.core.api.m;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import com.lannevan.core.api.search.engine.SearchOptions;
import com.lannevan.core.api.search.engine.TailOptions;

@XmlRootElement
@XmlAccessorType( XmlAccessType.FIELD )
public class SearchEnginePreferences implements SearchOptions, TailOptions
{
    @XmlElement
    private boolean dateTimeFilterShownByDefault = false;

    @XmlElement
    private String dateTimeFilterFormat = defaultDateTimeFilterFormat;

    /**
     * Default 10 equals MIN_CONN_STARVATION_WARNING_INTERVAL, the bottom of the 10 to 1000 range
     * declared below.
     */
    @XmlElement
    private int connStarvationWarningInterval = 10;

    public static final int MIN_TAIL_START_OFFSET = 0;

    /**
     * 1024 * 8 = 8192, so the tail start offset range runs from 0 to 8192.
     */
    public static final int MAX_TAIL_START_OFFSET = 1024*8;

    public static final int MIN_CONN_STARVATION_WARNING_INTERVAL = 10;

    public static final int MAX_CONN_STARVATION_WARNING_INTERVAL = 1000;

    @XmlElement
    private boolean considerFileModificationDate = true;

    @XmlElement
    private boolean timeRangeSearchOptimizationEnabled = true;

    /**
     * Starts at the minimum, 0.
     */
    @XmlElement
    private int tailStartOffset = MIN_TAIL_START_OFFSET;

    @XmlElement
    private boolean dynamicTail = true;

    @XmlElement
    private boolean compressedFileWarningOnTail = true;

    /**
     * Declared after the instance field that reads it; this works because static initializers run
     * before any constructor.
     */
    private static final String defaultDateTimeFilterFormat = unscramble("");

    /**
     * Unscramble a string constant of this class.
     */
    private static String unscramble(final String scrambled)
    {
        final char[] chars = scrambled.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            final int mask;
            // Indexes 0 and 2 both use 24, so the cycle is 24, 69, 24, 103, 22; index 6 gives 6 %
            // 5 = 1, so mask 69.
            switch ( i % 5 )
            {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 69;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 103;
                    break;
                default:
                    mask = 22;
                    break;
            }
            // The same mask undoes the XOR, so scrambling and unscrambling are one operation.
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public boolean isDateTimeFilterShownByDefault()
    {
        return dateTimeFilterShownByDefault;
    }

    public void setDateTimeFilterShownByDefault(boolean dateTimeFilterShownByDefault)
    {
        this.dateTimeFilterShownByDefault = dateTimeFilterShownByDefault;
    }

    public String getDateTimeFilterFormat()
    {
        return dateTimeFilterFormat;
    }

    public void setDateTimeFilterFormat(String dateTimeFilterFormat)
    {
        this.dateTimeFilterFormat = dateTimeFilterFormat;
    }

    public int getConnStarvationWarningInterval()
    {
        return connStarvationWarningInterval;
    }

    /**
     * Accepts any int; the 10 to 1000 bounds are not applied here.
     */
    public void setConnStarvationWarningInterval(int connStarvationWarningInterval)
    {
        this.connStarvationWarningInterval = connStarvationWarningInterval;
    }

    @Override
    public int getTailStartOffset()
    {
        return tailStartOffset;
    }

    /**
     * Accepts any int, including values outside MIN_TAIL_START_OFFSET to MAX_TAIL_START_OFFSET.
     */
    public void setTailStartOffset(int tailStartOffset)
    {
        this.tailStartOffset = tailStartOffset;
    }

    @Override
    public boolean isConsiderFileModificationDate()
    {
        return considerFileModificationDate;
    }

    public void setConsiderFileModificationDate(boolean considerFileModificationDate)
    {
        this.considerFileModificationDate = considerFileModificationDate;
    }

    @Override
    public boolean isTimeRangeSearchOptimizationEnabled()
    {
        return timeRangeSearchOptimizationEnabled;
    }

    public void setTimeRangeSearchOptimizationEnabled(boolean timeRangeSearchOptimizationEnabled)
    {
        this.timeRangeSearchOptimizationEnabled = timeRangeSearchOptimizationEnabled;
    }

    @Override
    public boolean isDynamicTail()
    {
        return dynamicTail;
    }

    public void setDynamicTail(boolean dynamicTail)
    {
        this.dynamicTail = dynamicTail;
    }

    @Override
    public boolean isCompressedFileWarningOnTail()
    {
        return compressedFileWarningOnTail;
    }

    public void setCompressedFileWarningOnTail(boolean compressedFileWarningOnTail)
    {
        this.compressedFileWarningOnTail = compressedFileWarningOnTail;
    }
}
