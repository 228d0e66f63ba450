package com.lannevan.core.shell.session;

/**
 * Receives the output of a command that is not part of its result.
 */
public interface ShellListener {

	void handleEvent(String text, ShellEvent event);

	/**
	 * @return the output received so far that was not recognised
	 */
	String getName();

}
