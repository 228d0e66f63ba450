package com.lannevan.core.local.fileops;

/**
 * Receives each path listed by the local ls.
 */

public interface LsOutputVisitor {
    void visit(LocalLsPath path);
}
