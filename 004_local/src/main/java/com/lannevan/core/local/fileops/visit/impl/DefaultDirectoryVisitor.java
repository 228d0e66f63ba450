package com.lannevan.core.local.fileops.visit.impl;

import com.lannevan.core.local.fileops.LocalLsPath;
import com.lannevan.core.local.fileops.LsOutputVisitor;
import com.lannevan.core.local.fileops.factory.LsPathFactory;
import com.lannevan.core.local.fileops.factory.LsPathFactoryProvider;

import java.nio.file.Path;

/**
 * Default Directory Visitor
 *
 * Creates LocalLsPath's of children of the root, then forwards those to the handler
 */

class DefaultDirectoryVisitor implements DirectoryVisitor {

	final LsOutputVisitor handler;
	final LocalLsPath root;
	private final LsPathFactory factory;

	DefaultDirectoryVisitor(LsOutputVisitor handler, LocalLsPath root) {
		this.handler = handler;
		this.root = root;
		this.factory = LsPathFactoryProvider.create();
	}

	@Override
	public void visit(Path path) {
		handler.visit(factory.childOf(root, path));
	}

}
