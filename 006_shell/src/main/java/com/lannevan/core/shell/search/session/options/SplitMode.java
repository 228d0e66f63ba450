package com.lannevan.core.shell.search.session.options;

/**
 * Whether the search output has to be split into entries locally (third field of the search script's header line).
 */
public enum SplitMode {

	ON,
	OFF

}
