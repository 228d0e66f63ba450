package com.lannevan.core.kernel.datepattern;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Sorted tree set with size limit
 */
public class LimitedSortedSet<T extends Comparable<T>> {

    private final TreeSet<T> items;
    private final int limit;

    /**
     * Creates Sorted Tree Set with size limit
     *
     * @param limit set size limit
     */
    public LimitedSortedSet(int limit) {
        // The comparator reverses natural order, so last() is the smallest item. An item comparing
        // equal to an existing one is not added.
        this.items = new TreeSet<>(new Comparator<T>() {
            @Override
            public int compare(T t, T t1) {
                return t.compareTo(t1) * -1;
            }
        });
        this.limit = limit;
    }

    /**
     * Adds item to set (if fits into limit)
     *
     * @param item item to add
     */
    public void add(T item) {
        items.add(item);
        trim();
    }

    /**
     * Trims set according to its limit
     */
    private void trim() {
        // At most one item is removed per call. This keeps the size at most limit because every
        // add calls trim. Limit 0 leaves the set empty.
        if (items.size() > limit) {
            items.remove(items.last());
        }
    }

    /**
     * Returns sorted set
     *
     * @return sorted set
     */
    public Set<T> toSet() {
        // The copy keeps the reversed comparator, so iteration runs from largest to smallest. The
        // copy is independent of this set.
        return new TreeSet<>(items);
    }
}
