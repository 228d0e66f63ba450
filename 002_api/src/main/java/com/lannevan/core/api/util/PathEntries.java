package com.lannevan.core.api.util;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.filter.PathSelection;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.model.FileSystemPath2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A root path element together with its child elements.
 * 
 * @see PathSelection
 */
public final class PathEntries {
	private final FileSystemPath2 root;
	
	private final List<FileSystemPath2> children;
	
	/**
	 * Copies the root and children from the specified selection.
	 * 
	 * @throws NullPointerException if the root or the list of paths is {@code null}.
	 */
	public PathEntries(PathSelection<? extends FileSystemPath, ? extends EntryHeader> selection) {
		this(selection.getRoot(), selection.getPaths());
	}
	
	public PathEntries(FileSystemPath2 path, List<? extends FileSystemPath2> children) {
		Preconditions.checkNotNull(path);
		Preconditions.checkNotNull(children);
		
		this.root = path;
		this.children = new ArrayList<>(children);
	}
	
	public FileSystemPath2 getRoot() {
		return root;
	}
	
	public List<FileSystemPath2> getChildren() {
		return Collections.unmodifiableList(children);
	}
}
