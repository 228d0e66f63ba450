/*
 * Orders entries by source name, then date, then writer, so entries from one source stay together.
 */
package com.lannevan.core.api.sort;

import com.lannevan.core.api.util.ResultEntry;

import java.util.Comparator;

/**
 * group first comparator (order: group name, date, ordinal)
 */
public class GroupFirstComparator implements Comparator<ResultEntry> {

    public static final int EQUAL = 0;

    @Override
    public int compare(ResultEntry e1, ResultEntry e2) {
        if (e1 == e2) return EQUAL;

        int byGroupName = EntryComparators.compareByGroupName(e1, e2);
        if (byGroupName != EQUAL) return byGroupName;

        // Within one source, dated entries come first in date order and undated ones follow.
        int byNullableValue = EntryComparators.compareByNullableValue(e1, e2);
        if (byNullableValue != EQUAL) return byNullableValue;

        return EntryComparators.compareByOrdinal(e1, e2);
    }
}
