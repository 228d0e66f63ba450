/*
 * Base class for path entries mapped to XML. It holds the path string and the file, directory,
 * symlink and readable flags, and works out a file type from the path's extension. Parent, file
 * name, root, network-share and double-slash handling go to the PathView that subclasses return
 * from getExtension. Wildcard stripping goes to removeWildcardsFromPath. setFile and setDirectory
 * keep both flags from being true at the same time.
 */
package com.lannevan.core.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.math.NumberUtils;

@XmlRootElement(name = "fileSystemPath")
@XmlAccessorType(XmlAccessType.NONE)
public abstract class FileSystemPath extends AbstractDataPath implements
		PathView {
	private static final long serialVersionUID = 5229004767139508364L;
	private static final int MAX_EXTENSION_LENGTH = 10;
	private static final int MAX_EXTENSION_NUMBER_LENGTH = 6;
	@XmlElement(name = "path")
	protected String path = "";
	@XmlAttribute(name = "isFile")
	protected boolean isFile = true;
	@XmlAttribute(name = "isDirectory")
	protected boolean isDirectory = false;
	@XmlAttribute(name = "isSymlink")
	protected boolean isSymlink = false;
	@XmlAttribute(name = "isReadable")
	protected boolean isReadable = true;
	/**
	 * size and mtime start at -1, have no XML binding and have no setter here.
	 */
	protected long size = -1;
	protected long mtime = -1;

	public static boolean verbose2;

	protected FileSystemPath() {
		super();
	}

	@Override
	public String getPath() {
		return path;
	}

	/**
	 * Both of these return the stored path unchanged at this level.
	 */
	public String getPathLinksResolved() {
		return path;
	}

	public String getPathLastLinkUnresolved() {
		return path;
	}

	@Override
	public boolean isFile() {
		return isFile;
	}

	@Override
	public boolean isDirectory() {
		return isDirectory;
	}

	@Override
	public boolean isSymlink() {
		return isSymlink;
	}

	@Override
	public boolean isReadable() {
		return isReadable;
	}

	public void setFile(boolean isFile) {
		this.isFile = isFile;
		// Only setting true clears the directory flag, so both flags can end up false. The call
		// into setDirectory(false) does not call back into this method.
		if (isFile) {
			setDirectory(false);
		}
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
		if (isDirectory) {
			setFile(false);
		}
	}

	public void setSymlink(boolean isSymlink) {
		this.isSymlink = isSymlink;
	}

	public void setReadable(boolean isReadable) {
		this.isReadable = isReadable;
	}

	public long getSize() {
		return size;
	}

	public long getMtime() {
		return mtime;
	}

	public String getType() {
		String type = "";
		if (isFile) {
			int extensionStartIndex = path.lastIndexOf('.');
			// Requiring an index above 0 means a path whose only dot is at the start yields no
			// type; directories also yield "".
			if (extensionStartIndex > 0) {
				type = extractExtension(extensionStartIndex);
			}
		}
		return type;
	}

	private String extractExtension(int extensionStartIndex) {
		String extension = path.substring(extensionStartIndex + 1);
		// A numeric last segment of up to 6 characters is skipped for the one before it:
		// "log.txt.1" gives ".txt". With no earlier dot, the index is -1 and the segment runs from
		// the start: "archive.001" gives ".archive".
		if (extension.length() <= MAX_EXTENSION_NUMBER_LENGTH
				&& NumberUtils.isNumber(extension)) {
			// try to grasp the extension as the predecessor substring
			int previousDotIndex = path.substring(0, extensionStartIndex)
					.lastIndexOf('.');
			extension = path.substring(previousDotIndex + 1,
					extensionStartIndex);
		}
		final int extensionLength = extension.length();
		// An extension longer than 10 characters gives "".
		if (extensionLength <= MAX_EXTENSION_LENGTH) {
			return new StringBuilder(".").append(extension).toString();
		}
		return "";
	}

	public void setFilePath(String filePath) {
		// Sets the fields directly, not through setFile, so all three flags are reset in one step.
		this.isFile = true;
		this.isDirectory = false;
		this.isSymlink = false;
		path = filePath;
	}

	@Override
	public boolean containsWildcard() {
		return containsWildcard(path);
	}

	public static boolean containsWildcard(String path) {
		if (path.contains("*") || path.contains("?")) {
			return true;
		} else {
			return false;
		}
	}

	public FileSystemPath removeWildcards() {
		// Works on the object returned by shallowClone, so this object's path is not reassigned.
		FileSystemPath fileSystemPath = (FileSystemPath) shallowClone();
		fileSystemPath.path = removeWildcardsFromPath(path);
		return fileSystemPath;
	}

	protected abstract String removeWildcardsFromPath(String path);

	@Override
	public FileSystemPath clone() {
		return (FileSystemPath) super.clone();
	}

	@Override
	public FileSystemPath shallowClone(String path) {
		FileSystemPath clone = (FileSystemPath) shallowClone();
		clone.path = path;
		return clone;
	}

	@Override
	public FileSystemPath getParent() {
		return getExtension().getParent();
	}

	@Override
	public FileSystemPath removeDoubleSlashes() {
		return getExtension().removeDoubleSlashes();
	}

	@Override
	public boolean isPathOnWindowsNetworkShare() {
		return getExtension().isPathOnWindowsNetworkShare();
	}

	@Override
	public String getFileName() {
		return getExtension().getFileName();
	}

	@Override
	public boolean isRoot() {
		return getExtension().isRoot();
	}

	protected abstract PathView getExtension();
}
