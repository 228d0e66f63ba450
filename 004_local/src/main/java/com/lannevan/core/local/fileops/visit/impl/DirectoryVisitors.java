package com.lannevan.core.local.fileops.visit.impl;

import com.lannevan.core.local.fileops.LocalLsPath;
import com.lannevan.core.local.fileops.LsOutputVisitor;

/**
 * Creates {@link DirectoryVisitor} objects
 */

public class DirectoryVisitors {
	
	private DirectoryVisitors() {
	}

	/**
	 * Returns a {@link DirectoryVisitor}
	 *
	 * @param visitor the visitor receiving the listed paths
	 * @param directory the root directory
	 * @return the directory visitor
	 */
	public static DirectoryVisitor create(final LsOutputVisitor visitor,
			final LocalLsPath directory) {

	    if (WindowsNetworkShareIdentifier.isNetworkShare(directory.toPath())) {
			return new WindowsNetworkShareFinalDirectoryVisitor(visitor, directory);
		} else {
			return new DefaultDirectoryVisitor(visitor, directory);
		}
	}

}
