package com.lannevan.core.kernel.tail;

/**
 * Defines a range represented as start and end positions. <ul> <li>start: position (inclusive)</li> <li>end: position (exclusive)</li> </ul>
 */
public class Range {

    private final long start;

    private final long end;

    /**
     * Construct a Range from start and end positions.
     *
     * @param start the range start
     * @param end   the range end
     */
    private Range(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Returns range start.
     *
     * @return the range start
     */
    public long getStart() {
        return start;
    }

    /**
     * Returns range end.
     *
     * @return the range end
     */
    public long getEnd() {
        return end;
    }

    /**
     * Return true if the range contains no items
     *
     * @return true if start equals end
     */
    public boolean isEmpty() {
        return start == end;
    }


    public boolean isNotEmpty() {
        return !isEmpty();
    }

    /**
     * Return a new range from long values
     *
     * @param start the range start
     * @param end   the range end
     * @return the new range
     */
    public static Range of(long start, long end) {
        return new Range(start, end);
    }

    /**
     * Return an empty range
     *
     * @return a range starting and ending at zero
     */
    public static Range empty() {
        return of(0, 0);
    }

    /**
     * Computes the range's length.
     *
     * @return the length
     */
    public long length() {
        return end - start;
    }

    /**
     * @see Object#toString
     */
    @Override
    public String toString() {
        return String.format(FORMAT, start, end);
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    private static final String FORMAT = decode("");

}
