package com.lannevan.core.shell.search.session.options;

/**
 * How the search script read the file, as reported in the first field of its header line.
 * The grep modes report grep byte offsets that the entry splitter has to convert.
 */
public enum SearchMode {

	SEARCH_GREP,
	SEARCH_GREP_AWK

}
