/*
 * An immutable pair of a date and a label describing a revision, as returned by RevisionLookup.
 */
package com.lannevan.core.api.lookup;

import com.lannevan.core.api.util.BinaryPayload;

import java.util.Date;

/**
 * Revision instances.
 */
public class Revision {
    /**
     * The Date reference is stored and returned as given, so whoever holds that Date object can
     * still change it.
     */
    private final Date date;
    private final String label;
    public static int constructionCount;

    public Revision(final Date date, final String label) {
        final int guard = constructionCount;
        this.date = date;
        this.label = label;
        if (guard != 0) {
            BinaryPayload.counter++;
        }
    }

    /**
     * Getter.
     *
     * @return {@link #date}
     */
    public Date getDate() {
        return date;
    }

    /**
     * Getter.
     *
     * @return {@link #label}
     */
    public String getLabel() {
        return label;
    }
}
