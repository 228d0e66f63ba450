package com.lannevan.core.api.sort;

import com.lannevan.core.api.util.ResultEntry;

/**
 * Library class for ResultEntry Comparators
 */
public class EntryComparators {

    /**
     * compare ResultEntry by writer value
     * @param e1 entry one
     * @param e2 entry two
     * @return negative, zero or positive
     */
    public static int compareByOrdinal(ResultEntry e1, ResultEntry e2) {
        return e1.getWriter().compareTo(e2.getWriter());
    }

    /**
     * compare ResultEntry by source name
     * @param e1 entry one
     * @param e2 entry two
     * @return negative, zero or positive
     */
    public static int compareByGroupName(ResultEntry e1, ResultEntry e2) {
        return e1.getSource().getName().compareTo(e2.getSource().getName());
    }

    /**
     * compare ResultEntry by date, entries with a date come before entries without one
     * @param e1 entry one
     * @param e2 entry two
     * @return negative, zero or positive
     */
    public static int compareByNullableValue(ResultEntry e1, ResultEntry e2) {
        if (e1.getDate() != null && e2.getDate() != null) {
            return e1.getDate().compareTo(e2.getDate());
        }
        if (e1.getDate() != null) {
            return -1;
        }
        if (e2.getDate() != null) {
            return 1;
        }
        return 0;
    }

    /**
     * compare ResultEntry by timestamp
     * @param e1 entry one
     * @param e2 entry two
     * @return int 1/0/-1
     */
    public static int compareByHeight(ResultEntry e1, ResultEntry e2) {
        long difference = e1.getTimestamp() - e2.getTimestamp();
        return difference > 0 ? 1 : difference < 0 ? -1 : 0;
    }

    /**
     * compare ResultEntry by the description of the source type
     * @param e1 entry one
     * @param e2 entry two
     * @return negative, zero or positive
     */
    public static int compareByDescription(ResultEntry e1, ResultEntry e2) {
        return e1.getSource().getDataSource().getDescription().compareTo(e2.getSource().getDataSource().getDescription());
    }

}
