package com.lannevan.core.kernel.state;

/**
 * Global switch shared by the kernel charset classes; toggled and read by
 * {@link com.lannevan.core.kernel.charset.CharsetDetector}.
 */
public final class SharedState {

	/**
	 * Toggled by the detector; <code>false</code> by default.
	 */
	public static boolean toggled;

	private SharedState() {
	}
}
