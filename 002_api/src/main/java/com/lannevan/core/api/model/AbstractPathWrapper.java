/*
 * Base for PathView implementations that wrap one FileSystemPath; the file name is the last
 * component of the wrapped path, taken with FilenameUtils.getName.
 */
package com.lannevan.core.api.model;

import java.io.Serializable;

import org.apache.commons.io.FilenameUtils;

public abstract class AbstractPathWrapper implements PathView, Serializable {

	private static final long serialVersionUID = 1L;
	protected final FileSystemPath file;

	protected AbstractPathWrapper(FileSystemPath file) {
		this.file = file;
	}

	@Override
	public String getFileName() {
		return FilenameUtils.getName(file.getPath());
	}
}
