/*
 * Declares the ways to build a LocalLsPath: from a Path, a LocalPath, a root Path or a string, or
 * as a child of an existing LocalLsPath.
 */
package com.lannevan.core.local.fileops.factory;

import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.fileops.LocalLsPath;

import java.nio.file.Path;

/**
 * LsPath factory
 */

public interface LsPathFactory {
    LocalLsPath fromPath(Path path);
    LocalLsPath fromLocalPath(LocalPath localPath);
    LocalLsPath childOf(LocalLsPath local, Path path);
    LocalLsPath fromRootPath(Path path);
    LocalLsPath fromString(String root);
}
