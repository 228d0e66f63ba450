/*
 * Holds result-display settings, bound to XML field by field through JAXB, including a nested
 * XmlPreferences object. Field initializers act as defaults for elements missing from stored data,
 * because unmarshalling starts from the no-arg constructor. The default date-time format comes
 * from unscramble, the same position-keyed XOR as the other preference classes but with its own
 * five masks.
 */
package com.lannevan.core.api.m;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Preferences for results.
 */
@XmlRootElement
@XmlAccessorType( XmlAccessType.FIELD )
public class ResultOptions
{
    /**
     * Reads a static field declared further down; static initialization finishes before any
     * instance is made, so the value is already set here.
     */
    private String defaultDateTimeOutputFormat = defaultDateTimeFormat;

    private Boolean highlightLogLevels = true;

    private Boolean filterOutResults = true;

    /**
     * Defaults are 20 here and 1024 for the table limit below; neither setter checks the range.
     */
    private int windowSizeLimit = 20;

    private Boolean storeDataInDb = false;

    private int dbTableSizeLimit = 1024;

    /**
     * Font and color have no initializer, so they stay null until set or read from XML.
     */
    private String tableFont;

    private String tableColor;

    private Boolean wrap = true;

    /**
     * Each instance gets its own XmlPreferences; the setter may replace it with null, which the
     * getter then returns.
     */
    private XmlPreferences xmlPreferences = new XmlPreferences();

    private static final String defaultDateTimeFormat = unscramble("");

    /**
     * Unscramble a string constant of this class.
     */
    private static String unscramble(final String scrambled)
    {
        final char[] chars = scrambled.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            final int mask;
            // Mask cycles by index mod 5: index 3 gives 109, while indexes 4 and 9 both give 69.
            switch ( i % 5 )
            {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 109;
                    break;
                default:
                    mask = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interned, so the default refers to the single pooled instance of its text.
        return new String(chars).intern();
    }

    public String getDefaultDateTimeOutputFormat()
    {
        return defaultDateTimeOutputFormat;
    }

    public void setDefaultDateTimeOutputFormat(String defaultDateTimeOutputFormat)
    {
        this.defaultDateTimeOutputFormat = defaultDateTimeOutputFormat;
    }

    public Boolean getFilterOutResults()
    {
        return filterOutResults;
    }

    public void setFilterOutResults(final Boolean filterOutResults)
    {
        this.filterOutResults = filterOutResults;
    }

    public Boolean getHighlightLogLevels()
    {
        return highlightLogLevels;
    }

    public void setHighlightLogLevels(final Boolean highlightLogLevels)
    {
        this.highlightLogLevels = highlightLogLevels;
    }

    public int getDbTableSizeLimit()
    {
        return dbTableSizeLimit;
    }

    public void setDbTableSizeLimit(int dbTableSizeLimit)
    {
        this.dbTableSizeLimit = dbTableSizeLimit;
    }

    public Boolean getStoreDataInDb()
    {
        return storeDataInDb;
    }

    public void setStoreDataInDb(final Boolean storeDataInDb)
    {
        this.storeDataInDb = storeDataInDb;
    }

    public int getWindowSizeLimit()
    {
        return windowSizeLimit;
    }

    public void setWindowSizeLimit(int windowSizeLimit)
    {
        this.windowSizeLimit = windowSizeLimit;
    }

    public void setTableFont(String font)
    {
        this.tableFont = font;
    }

    public String getTableFont()
    {
        return this.tableFont;
    }

    public void setTableColor(String color)
    {
        this.tableColor = color;
    }

    public String getTableColor()
    {
        return this.tableColor;
    }

    public Boolean getWrap()
    {
        return wrap;
    }

    public void setWrap(Boolean wrap)
    {
        this.wrap = wrap;
    }

    public XmlPreferences getXmlPreferences()
    {
        return xmlPreferences;
    }

    public void setXmlPreferences(XmlPreferences xmlPreferences)
    {
        this.xmlPreferences = xmlPreferences;
    }
}
