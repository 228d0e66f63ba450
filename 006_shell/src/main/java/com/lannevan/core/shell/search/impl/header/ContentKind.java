package com.lannevan.core.shell.search.impl.header;

/**
 * Second field of the search script's header line; it is checked and otherwise not used.
 */
public enum ContentKind {

}
