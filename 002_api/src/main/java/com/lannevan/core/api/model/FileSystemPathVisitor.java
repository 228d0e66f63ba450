/*
 * Callback that accept passes a concrete FileSystemPath to.
 */
package com.lannevan.core.api.model;

public interface FileSystemPathVisitor {

	void visit(FileSystemPath path);
}
