package com.lannevan.core.local.fileops.visit;

import java.nio.file.Path;

/**
 * Path Visitor
 */

public interface PathVisitor {
    /**
     * Callback that takes one Path per call.
     */
    public void visit(Path path);
}
