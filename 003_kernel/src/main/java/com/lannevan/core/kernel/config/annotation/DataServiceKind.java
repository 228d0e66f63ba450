package com.lannevan.core.kernel.config.annotation;

/**
 * The kinds of data services, one per kind of data source.
 */
public enum DataServiceKind {
    /**
     * Files on the local machine.
     */
    LOCAL,
    /**
     * Files on a remote host reached through a shell connection.
     */
    SHELL
}
