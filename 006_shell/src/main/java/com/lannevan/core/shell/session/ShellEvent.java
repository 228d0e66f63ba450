package com.lannevan.core.shell.session;

/**
 * Where a piece of command output handed to a {@link ShellListener} came from, and whether it is the last one.
 */
public final class ShellEvent {

	private final boolean error;
	private final boolean last;

	public ShellEvent(boolean error, boolean last) {
		this.error = error;
		this.last = last;
	}

	/**
	 * @return true when the text came from the command's error output
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * @return true at the end of the output
	 */
	public boolean isLast() {
		return last;
	}

}
