/*
 * Turns a Path into a LocalLsPath by reading its basic attributes, falling back to java.io.File
 * queries when that read fails, and resolving symbolic links unless a target is passed in.
 * fromPath, fromLocalPath and fromString reach build with no link path; childOf passes one from
 * PathUtils; fromRootPath sets its values itself. isShare returns false here and is the hook a
 * subclass overrides.
 */
package com.lannevan.core.local.fileops.factory;

import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.file2.FilePermissions;
import com.lannevan.core.local.file2.PathUtils;
import com.lannevan.core.local.fileops.LocalLsPath;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Builds LocalLsPath's from the attributes the file system reports (posix and local windows drives)
 */

class DefaultLsPathFactory implements LsPathFactory {

    @Override
    public LocalLsPath fromPath(Path path) {
        return build(path, null);
    }

    @Override
    public LocalLsPath fromLocalPath(LocalPath localPath) {
        return build(Paths.get(localPath.getPath()), null);
    }

    @Override
    public LocalLsPath childOf(LocalLsPath local, Path path) {
        // A non-null link path from PathUtils stops build from resolving the target itself.
        return build(path, PathUtils.resolveLinkPath(local, path));
    }

    @Override
    public LocalLsPath fromRootPath(Path path) {
        File file = path.toFile();
        // A root is marked as a directory of size zero, with no link path or link flag set.
        return (LocalLsPath) LocalLsPath.factory(file)
                .file(false)
                .path(path.toString())
                .lastModified(file.lastModified())
                .size(0L)
                .exists(file.exists())
                .build();
    }

    @Override
    public LocalLsPath fromString(String root) {
        return fromPath(Paths.get(root));
    }

    protected boolean isShare(Path path) {
        return false;
    }

    protected LocalLsPath build(Path path, String linkPath) {
        File file = path.toFile();
        boolean exists;
        boolean isFile;
        long size;
        long lastModified;
        try {
            // readAttributes follows links by default, so a symlink reports its target's
            // attributes.
            BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);
            exists = true;
            isFile = !attrs.isDirectory();
            size = attrs.size();
            lastModified = attrs.lastModifiedTime().toMillis();
        } catch (IOException | UnsupportedOperationException | SecurityException e) {
            // Existence is checked without following links, so a broken symlink still counts as
            // existing. The File calls give false or zero for a path they cannot read, which makes
            // such a path a file of size zero.
            exists = Files.exists(path, LinkOption.NOFOLLOW_LINKS);
            isFile = !file.isDirectory();
            size = file.length();
            lastModified = file.lastModified();
        }
        boolean share = isShare(path);
        String resolved = linkPath;
        // The real path is looked up only for an existing symbolic link with no given target; a
        // failed lookup leaves it null.
        if (resolved == null && exists && FilePermissions.isSymbolicLink(path)) {
            try {
                resolved = path.toRealPath().toString();
            } catch (IOException | SecurityException e) {
                resolved = null;
            }
        }
        // The link flag is set when isShare is true or the path is a symbolic link.
        return (LocalLsPath) LocalLsPath.factory(file)
                .file(isFile)
                .path(path.toString())
                .linkPath(resolved)
                .lastModified(lastModified)
                .share(share)
                .size(size)
                .exists(exists)
                .link(share || FilePermissions.isSymbolicLink(path))
                .build();
    }
}
