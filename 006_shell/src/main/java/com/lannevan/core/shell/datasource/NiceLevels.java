/*
 * Constants for the Unix nice range from -20 to 19. NICE_TOTAL_RANGE works out to 20 + 20 - 1 =
 * 39. Several names share the value 0.
 */
package com.lannevan.core.shell.datasource;

// Unix nice values: -20 is the highest scheduling priority, 19 the lowest
public class NiceLevels {
	
	public static final int NICE_MAX_RANGE = +20;
	public static final int NICE_RANGE_END = 20;
	public static final int NICE_MAX_ADJUST = +19;
	public static final int NICE_MIN_ADJUST = -20;
	public static final int NICE_TOTAL_RANGE = NICE_MAX_RANGE + NICE_RANGE_END -1;
	
	public static final int NICE_NORMAL = 0;
	public static final int NICE_NONE = 0;
	public static final int NICE_ZERO = 0;
	public static final int NICE_HIGHEST = -20;
	public static final int NICE_LOWEST = 19;
	
	
}
