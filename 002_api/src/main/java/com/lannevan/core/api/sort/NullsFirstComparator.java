package com.lannevan.core.api.sort;

import com.lannevan.core.api.util.ResultEntry;

import java.util.Comparator;

/**
 * comparator that compare ResultEntry by
 * - date first, entries without a date last
 * - next order is group name and ordinal value
 */
public class NullsFirstComparator implements Comparator<ResultEntry> {

    public static final int LESS = -1;
    public static final int EQUAL = 0;
    public static final int GREATER = 1;

    @Override
    public int compare(ResultEntry e1, ResultEntry e2) {
        if (e1 == e2) return EQUAL;

        int byNullableValue = EntryComparators.compareByNullableValue(e1, e2);
        if (byNullableValue != EQUAL) return byNullableValue;

        int byGroupName = EntryComparators.compareByGroupName(e1, e2);
        if (byGroupName != EQUAL) return byGroupName;

        return EntryComparators.compareByOrdinal(e1, e2);
    }
}
