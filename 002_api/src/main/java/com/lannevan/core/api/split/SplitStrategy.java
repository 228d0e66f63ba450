package com.lannevan.core.api.split;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.apache.commons.lang3.StringUtils;

import com.lannevan.core.api.datepattern.PatternBuilder;
import com.lannevan.core.api.m.DataSourcesPreferences;

/**
 * Describes how a log is cut into entries (the entry delimiter, where it sits, whether every line is an entry),
 * how the timestamp of an entry is found and parsed (date format, its locale and the regex that matches it) and
 * how an entry is cut into columns.
 * <p>
 * Instances are immutable; use {@link #factory()} to create them. The public constructor is for JAXB only and
 * gives the same strategy as {@link #NULL_SPLIT_STRATEGY}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public final class SplitStrategy implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The strategy of a path whose split is not known: no entry delimiter, no date format.
     */
    public static final SplitStrategy NULL_SPLIT_STRATEGY = new SplitStrategy();

    /** Where the entry delimiter sits in an entry. */
    public enum EntryDelimiterLocation {
        /** The delimiter starts an entry. */
        BEGINNING,
        /** The delimiter ends an entry. */
        END
    }

    /** The kind of the entry delimiter. */
    public enum EntryDelimiterType {
        /** No entry delimiter is known. */
        NONE,
        /** The entry delimiter is a regular expression. */
        REGEX
    }

    /** The kind of the column delimiter. */
    public enum ColumnDelimiterType {
        /** Entries are not cut into columns. */
        NONE,
        /** The column delimiter is a plain text. */
        PLAIN,
        /** The column delimiter is a pattern made of column tokens. */
        PATTERN
    }

    private String entryDelimiter;

    private EntryDelimiterType entryDelimiterType = EntryDelimiterType.NONE;

    private EntryDelimiterLocation entryDelimiterLocation = EntryDelimiterLocation.BEGINNING;

    private boolean entryDelimiterNewline;

    private String dateFormat;

    /** The locale of the date format, as an IETF language tag. */
    private String dateLocale;

    private String dateRegex;

    private String columnDelimiter;

    private ColumnDelimiterType columnDelimiterType = ColumnDelimiterType.NONE;

    private boolean autofindNeeded;

    private int autofindMaxFileCnt = DataSourcesPreferences.DEFAULT_AUTOFIND_MAX_FILE_COUNT;

    /**
     * The c'tor for JAXB; see {@link #NULL_SPLIT_STRATEGY}.
     */
    public SplitStrategy() {
        // defaults of the fields
    }

    /**
     * @return a new builder, starting from {@link #NULL_SPLIT_STRATEGY}
     */
    public static Factory factory() {
        return new Factory();
    }

    private void copyFrom(final SplitStrategy other) {
        entryDelimiter = other.entryDelimiter;
        entryDelimiterType = other.entryDelimiterType;
        entryDelimiterLocation = other.entryDelimiterLocation;
        entryDelimiterNewline = other.entryDelimiterNewline;
        dateFormat = other.dateFormat;
        dateLocale = other.dateLocale;
        dateRegex = other.dateRegex;
        columnDelimiter = other.columnDelimiter;
        columnDelimiterType = other.columnDelimiterType;
        autofindNeeded = other.autofindNeeded;
        autofindMaxFileCnt = other.autofindMaxFileCnt;
    }

    /**
     * @return the regex of the entry delimiter, or {@code null}
     */
    public String getEntryDelimiter() {
        return entryDelimiter;
    }

    public EntryDelimiterType getEntryDelimiterType() {
        return entryDelimiterType;
    }

    public EntryDelimiterLocation getEntryDelimiterLocation() {
        return entryDelimiterLocation;
    }

    /**
     * @return true if every line is an entry of its own
     */
    public boolean isEntryDelimiterNewline() {
        return entryDelimiterNewline;
    }

    /**
     * @return the date format of the entries' timestamps, or {@code null}
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * @return the locale of the date format, or {@code null} if none is set
     */
    public Locale getDateLocale() {
        return dateLocale == null ? null : Locale.forLanguageTag(dateLocale.replace('_', '-'));
    }

    /**
     * @return the regex that finds a timestamp of the date format in an entry, or {@code null}
     */
    public String getDateRegex() {
        return dateRegex;
    }

    public String getColumnDelimiter() {
        return columnDelimiter;
    }

    public ColumnDelimiterType getColumnDelimiterType() {
        return columnDelimiterType;
    }

    /**
     * @return true if the split of the path must be found (autofind) before its entries are read
     */
    public boolean isAutofindNeeded() {
        return autofindNeeded;
    }

    /**
     * @return the highest number of files autofind looks at
     */
    public int getAutofindMaxFileCnt() {
        return autofindMaxFileCnt;
    }

    /**
     * @param other
     *            another strategy
     * @return true if both strategies cut entries the same way
     */
    public boolean equalsEntryDelimiter(final SplitStrategy other) {
        return other != null && Objects.equals(entryDelimiter, other.entryDelimiter)
                && entryDelimiterType == other.entryDelimiterType
                && entryDelimiterLocation == other.entryDelimiterLocation
                && entryDelimiterNewline == other.entryDelimiterNewline;
    }

    /**
     * @param other
     *            another strategy
     * @return true if both strategies read timestamps the same way
     */
    public boolean equalsDateFormat(final SplitStrategy other) {
        return other != null && Objects.equals(dateFormat, other.dateFormat)
                && Objects.equals(getDateLocale(), other.getDateLocale());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SplitStrategy)) {
            return false;
        }
        final SplitStrategy other = (SplitStrategy) obj;
        return equalsEntryDelimiter(other) && equalsDateFormat(other)
                && Objects.equals(dateRegex, other.dateRegex)
                && Objects.equals(columnDelimiter, other.columnDelimiter)
                && columnDelimiterType == other.columnDelimiterType
                && autofindNeeded == other.autofindNeeded
                && autofindMaxFileCnt == other.autofindMaxFileCnt;
    }

    @Override
    public int hashCode() {
        return Objects.hash(entryDelimiter, entryDelimiterType, entryDelimiterLocation, entryDelimiterNewline,
                dateFormat, getDateLocale(), dateRegex, columnDelimiter, columnDelimiterType, autofindNeeded,
                autofindMaxFileCnt);
    }

    /**
     * Builder of {@link SplitStrategy} instances. {@link #build()} may be called more than once; each call gives a
     * new strategy of the current settings.
     */
    public static final class Factory {

        private final SplitStrategy draft = new SplitStrategy();

        /** Set when the date format or its locale changed, so the date regex must be made again. */
        private boolean dateRegexOutdated;

        private Factory() {
        }

        /**
         * Takes all settings of the given strategy.
         * 
         * @param strategy
         *            the strategy to start from
         * @return this
         */
        public Factory from(final SplitStrategy strategy) {
            draft.copyFrom(Objects.requireNonNull(strategy));
            dateRegexOutdated = false;
            return this;
        }

        /**
         * Same as {@link #from(SplitStrategy)}.
         * 
         * @param strategy
         *            the strategy to copy
         * @return this
         */
        public Factory copyOf(final SplitStrategy strategy) {
            return from(strategy);
        }

        /**
         * @param delimiter
         *            the column delimiter; its type is kept
         * @return this
         */
        public Factory columnDelimiter(final String delimiter) {
            draft.columnDelimiter = delimiter;
            return this;
        }

        /**
         * Sets the regex that starts each entry at the beginning of a line.
         * 
         * @param delimiterRegex
         *            the entry delimiter regex
         * @return the setting, to say whether every line is an entry of its own
         */
        public LineSplitSetting lineSplit(final String delimiterRegex) {
            draft.entryDelimiter = delimiterRegex;
            draft.entryDelimiterType = StringUtils.isEmpty(delimiterRegex) ? EntryDelimiterType.NONE
                    : EntryDelimiterType.REGEX;
            draft.entryDelimiterLocation = EntryDelimiterLocation.BEGINNING;
            return new LineSplitSetting();
        }

        /**
         * Sets the date format of the timestamps; the date regex is made from it on {@link #build()}.
         * 
         * @param dateFormat
         *            the date format
         * @return the setting, to set the locale of the format
         */
        public DatePatternSetting datePattern(final String dateFormat) {
            draft.dateFormat = dateFormat;
            dateRegexOutdated = true;
            return new DatePatternSetting();
        }

        /**
         * @return a new strategy of the current settings
         */
        public SplitStrategy build() {
            final SplitStrategy strategy = new SplitStrategy();
            strategy.copyFrom(draft);
            if (dateRegexOutdated) {
                strategy.dateRegex = buildDateRegex(strategy.dateFormat, strategy.getDateLocale());
            }
            return strategy;
        }

        private static String buildDateRegex(final String dateFormat, final Locale locale) {
            if (StringUtils.isBlank(dateFormat)) {
                return null;
            }
            return PatternBuilder.build(dateFormat, locale == null ? Locale.getDefault() : locale);
        }

        /**
         * Part of the factory set by {@link Factory#lineSplit(String)}.
         */
        public final class LineSplitSetting {

            private LineSplitSetting() {
            }

            /**
             * Every line is an entry of its own.
             * 
             * @return the factory
             */
            public Factory enable() {
                draft.entryDelimiterNewline = true;
                return Factory.this;
            }

            /**
             * An entry runs from one delimiter to the next, over several lines.
             * 
             * @return the factory
             */
            public Factory disable() {
                draft.entryDelimiterNewline = false;
                return Factory.this;
            }
        }

        /**
         * Part of the factory set by {@link Factory#datePattern(String)}.
         */
        public final class DatePatternSetting {

            private DatePatternSetting() {
            }

            /**
             * @param locale
             *            the locale of the date format, or {@code null}
             * @return the factory
             */
            public Factory setLocale(final Locale locale) {
                draft.dateLocale = locale == null ? null : locale.toLanguageTag();
                dateRegexOutdated = true;
                return Factory.this;
            }
        }
    }
}
