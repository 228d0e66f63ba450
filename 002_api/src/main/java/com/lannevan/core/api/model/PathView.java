/*
 * Operations on one path: its parent, file name, de-duplicated slashes, root test and
 * Windows-share test.
 */
package com.lannevan.core.api.model;

public interface PathView {

	FileSystemPath getParent();

	FileSystemPath removeDoubleSlashes();

	boolean isPathOnWindowsNetworkShare();

	String getFileName();

	boolean isRoot();
}
