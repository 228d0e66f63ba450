package com.lannevan.core.local.fileops.visit.impl;

import com.lannevan.core.local.fileops.visit.PathVisitor;

/**
 * Directory Visitor
 */

public interface DirectoryVisitor extends PathVisitor{
}
