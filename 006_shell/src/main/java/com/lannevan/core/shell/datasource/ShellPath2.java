/*
 * Represents a file-system entry tied to a shell data source and to the ShellPath it belongs to.
 * Its UUID comes from that ShellPath in every constructor. The entry's size also serves as the
 * threshold for entry-size checks. Copies are deep, because copy delegates to cloneDeep.
 */
package com.lannevan.core.shell.datasource;

import com.lannevan.core.api.model.AbstractFileSystemEntry;
import com.lannevan.core.api.model.FileSystemPath;

public class ShellPath2 extends AbstractFileSystemEntry {

	private static final long serialVersionUID = -3791809207546065357L;
	
	private ShellDataSource dataSource;
	private ShellPath shellPath;

	public ShellPath2(Long size, String path, ShellDataSource dataSource, ShellPath shellPath){
		// This constructor marks the entry readable and takes the data source separately rather
		// than from shellPath.
		super(path, size, null, true, shellPath.getUuid());
		this.dataSource = dataSource;
		this.shellPath = shellPath;
	}
	
	public ShellPath2(ShellPath shellPath, String path, Long size, boolean readable){
		super(path, size, null, readable, shellPath.getUuid());
		this.dataSource = shellPath.getDataSource();
		this.shellPath = shellPath;
	}

	public ShellPath2(ShellPath shellPath, ShellPath path){
		// Path, size, mtime and readability come from path, while the UUID and data source come
		// from shellPath.
		super(path.getPath(), path.getSize(), path.getMtime(), path.isReadable(), shellPath.getUuid());
		this.dataSource = shellPath.getDataSource();
		this.shellPath = shellPath;
	}

	@Override
	public ShellDataSource getDataSource() {
		return dataSource;
	}

	public String getDataSourceDescription(){
		return dataSource.getDescription();
	}

	@Override
	public ShellPath getFileSystemPath() {
		return shellPath;
	}
	
	/** No feedback setting is held for a path: on. */
	public boolean isFeedbackEnabled(){
		return true;
	}

	/** The entry-size check runs when the path's size is known. */
	public boolean isSizeCheckEnabled(){
		return getSize() != null;
	}

	/** Entries beyond the path's listed size are reported. */
	public long getSizeThreshold(){
		// Call only when isSizeCheckEnabled is true, because unboxing a null size throws
		// NullPointerException.
		return getSize();
	}

	public FileSystemPath toEntry(){
		return ShellPath.factory(this).build();
	}

	public ShellPath2 cloneDeep() {
		// super.copy makes the shallow copy, and each non-null field is then replaced by a deep
		// copy.
		ShellPath2 cloned = (ShellPath2) super.copy();
		if(cloned.getDataSource() != null)
			cloned.dataSource = cloned.getDataSource().deepCopy();
		if(cloned.getFileSystemPath() != null)
			cloned.shellPath = cloned.getFileSystemPath().deepClone();
		return cloned;
	}

	@Override
	public ShellPath2 copy() {
		return cloneDeep();
	}

}
