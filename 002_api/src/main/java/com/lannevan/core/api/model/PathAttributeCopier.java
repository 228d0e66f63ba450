/*
 * Copies the file, directory, symlink and readable flags between two paths. Each path is captured
 * through accept, so readSource and readTarget must come before copyAttributes.
 */
package com.lannevan.core.api.model;

public class PathAttributeCopier {

	private final FileSystemPathVisitor sourceConsumer = path -> source = path;
	private final FileSystemPathVisitor targetConsumer = path -> target = path;
	private FileSystemPath source;
	private FileSystemPath target;

	public PathAttributeCopier readSource(FileSystemPath2 source) {
		source.accept(sourceConsumer);
		return this;
	}

	public PathAttributeCopier readTarget(FileSystemPath2 target) {
		target.accept(targetConsumer);
		return this;
	}

	public void copyAttributes() {
		// If either side was never read, nothing happens; the socket and device flags are left as
		// they are.
		if (source != null && target != null) {
			target.setFile(source.isFile());
			target.setDirectory(source.isDirectory());
			target.setSymlink(source.isSymlink());
			target.setReadable(source.isReadable());
		}
	}
}
