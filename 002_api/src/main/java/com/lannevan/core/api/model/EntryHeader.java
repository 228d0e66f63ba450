package com.lannevan.core.api.model;

import com.lannevan.core.api.split.SplitStrategy;

import java.io.Serializable;

import org.apache.commons.io.FilenameUtils;

/**
 * Read-only descriptor of one concrete file (or entry) inside a data path: its path, size, modification time and the
 * path and data source it belongs to.
 */
public interface EntryHeader extends Serializable, Cloneable {

	String getPath();

	default String getName() {
		return FilenameUtils.getName(getPath());
	}

	String getLocation();

	String getIdentity();

	Long getSize();

	Long getTimestamp();

	void setTimestamp(long timestamp);

	boolean isEnabled();

	SplitStrategy getSplitStrategy();

	boolean isArchive();

	boolean isNotArchive();

	boolean isDocument();

	boolean isNotDocument();

	boolean isSpreadsheet();

	boolean isPresentation();

	boolean isImage();

	boolean isAudio();

	EntryHeader copy();

	FileSystemPath2 getFileSystemPath();

	DataSource getDataSource();
}
