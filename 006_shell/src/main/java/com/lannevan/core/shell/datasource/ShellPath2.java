package com.lannevan.core.shell.datasource;

import com.lannevan.core.api.filesystem.AbstractFileSystemPath;
import com.lannevan.core.api.filesystem.FileEntry;

public class ShellPath2 extends FileEntry {

	private static final long serialVersionUID = -3791809207546065357L;
	
	private ShellDataSource dataSource;
	private ShellPath shellPath;

	public ShellPath2(Long size, String path, ShellDataSource dataSource, ShellPath shellPath){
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
	public ShellPath getOwnerPath() {
		return shellPath;
	}
	
	public AbstractFileSystemPath toEntry(){
		return ShellPath.factory(this).build();
	}

	public ShellPath2 cloneDeep() {
		ShellPath2 cloned = (ShellPath2) super.copy();
		if(cloned.getDataSource() != null)
			cloned.dataSource = cloned.getDataSource().deepCopy();
		if(cloned.getOwnerPath() != null)
			cloned.shellPath = cloned.getOwnerPath().clone();
		return cloned;
	}

	@Override
	public FileEntry copy() {
		return cloneDeep();
	}

}
