/*
 * Orders entries by timestamp, then source name, then writer.
 */
package com.lannevan.core.api.sort;

import com.lannevan.core.api.util.ResultEntry;

import java.util.Comparator;

/**
 * comparator that compare by height first
 */
public class HeightFirstComparator implements Comparator<ResultEntry>{
    private static final int EQUAL = 0;

    @Override
    public int compare(ResultEntry e1, ResultEntry e2) {
        if (e1 == e2) return EQUAL;

        // Uses the sign of the timestamp difference: timestamps 5 and 3 give 1, and equal
        // timestamps fall through to the name comparison.
        int byHeight = EntryComparators.compareByHeight(e1, e2);
        if (byHeight != EQUAL) return byHeight;

        int byGroupName = EntryComparators.compareByGroupName(e1, e2);
        if (byGroupName != EQUAL) return byGroupName;

        return EntryComparators.compareByOrdinal(e1, e2);
    }
}
