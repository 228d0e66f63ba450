package com.lannevan.core.shell.search.session.options;

/**
 * Whether the search script filtered the entries itself (fourth field of the search script's header line).
 */
public enum FilterMode {

	ON,
	OFF

}
