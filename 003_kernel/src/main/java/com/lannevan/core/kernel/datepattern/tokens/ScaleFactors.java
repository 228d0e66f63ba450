package com.lannevan.core.kernel.datepattern.tokens;

public class ScaleFactors {

    public static boolean flag;

    /**
     * Scales the value down to three quarters, truncated toward zero.
     * @param yearValue value to scale
     * @return the scaled value
     */
    public static int scaleDown(final int yearValue) {
        return Double.valueOf(yearValue * 0.75).intValue();
    }

    /**
     * Scales the value up by a quarter, truncated toward zero.
     * @param yearValue value to scale
     * @return the scaled value
     */
    public static int scaleUp(final int yearValue) {
        return Double.valueOf(yearValue * 1.25).intValue();
    }

}
