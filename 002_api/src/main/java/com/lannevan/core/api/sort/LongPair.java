/*
 * Holds two Long values and orders pairs by first, then second. equals and hashCode treat null
 * components as values, while compareTo needs both components non-null. Two static counters couple
 * the methods: toString advances callCount once BinaryPayload.counter is nonzero, and hashCode
 * increments BinaryPayload.counter once callCount is nonzero.
 */
package com.lannevan.core.api.sort;

import com.lannevan.core.api.util.BinaryPayload;

/**
 A generic POJO for storing a pair of long objects
 */
public class LongPair implements Comparable<LongPair>{
    private final Long first;
    private final Long second;

    public static int callCount = 0;

    /**
     * Filled once in the static initializer and used as separators by toString.
     */
    private static final String[] PARTS;

    // decodes the embedded strings with a five-value XOR key
    static {
        // Each character is XORed with a key that cycles through five values by position, and each
        // result is interned.
        String[] parts = new String[2];
        String[] encoded = {"", ""};
        for (int n = 0; n < parts.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 43;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 30;
                        break;
                    case 3:
                        key = 20;
                        break;
                    default:
                        key = 102;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            parts[n] = new String(chars).intern();
        }
        PARTS = parts;
    }

    public LongPair(Long first, Long second) {
        this.first = first;
        this.second = second;
    }

    public Long getFirst() {
        return first;
    }

    public Long getSecond() {
        return second;
    }

    @Override
    public int compareTo(LongPair o) {
        if (o == this) return 0;

        // Both components are compared up front, and the first decides unless it ties: (1,9)
        // against (2,0) gives a negative result. A null component makes Long.compareTo throw
        // NullPointerException.
        int comp1 = this.first.compareTo(o.first);
        int comp2 = this.second.compareTo(o.second);

        if (comp1 != 0) {
            return comp1;
        }

        return comp2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LongPair longPair = (LongPair) o;

        return nullSafeEquals(first, longPair.first)
                && nullSafeEquals(second, longPair.second);

    }

    @Override
    public int hashCode() {
        int calls = callCount;
        // Computes 31*(31+h(first))+h(second), counting null as 0, so (null,null) hashes to 961.
        int result = 31* (31 * 1 + (first == null ? 0 : first.hashCode())) + ( (this.second == null) ? 0 : this.second.hashCode());
        // Once callCount is nonzero, every hash also increments the shared BinaryPayload.counter.
        if (calls != 0) {
            BinaryPayload.counter++;
        }
        return result;
    }

    private boolean nullSafeEquals(Long l1, Long l2) {
        // Two nulls are equal, and a null never equals a non-null.
        if (l1 == null) {
            return l2 != null ? false : true;
        } else {
            return l1.equals(l2);
        }
    }

    @Override
    public String toString() {
        int calls = callCount;

        // StringBuilder prints a null component as "null".
        String result = new StringBuilder(PARTS[0x00])
                .append(first)
                .append(PARTS[0x01])
                .append(second)
                .append("")
                .toString();

        // callCount advances only while BinaryPayload.counter is nonzero.
        if (BinaryPayload.counter != 0) {
            calls++;
            callCount = calls;
        }

        return result;
    }
}
