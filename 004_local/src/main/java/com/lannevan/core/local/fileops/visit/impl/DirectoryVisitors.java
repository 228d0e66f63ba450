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
	 * @param remoteCommand the visitor receiving the listed paths
	 * @param directory the root directory
	 * @return the directory visitor
	 */
	public static DirectoryVisitor create(final LsOutputVisitor remoteCommand,
			final LocalLsPath directory) {

	    if (WindowsNetworkShareIdentifier.isNetworkShare(directory.toPath())) {
			return new WindowsNetworkShareFinalDirectoryVisitor(remoteCommand, directory);
		} else {
			return new DefaultDirectoryVisitor(remoteCommand, directory);
		}
	}

}
