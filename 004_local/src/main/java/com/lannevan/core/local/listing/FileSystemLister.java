/*
 * Lists the entries of a local directory, first expanding "~" in the requested path to a home or
 * filesystem root. The resolved path goes to LocalLs together with the user preferences, and its
 * result is wrapped in PathEntries.
 */
package com.lannevan.core.local.listing;

import com.lannevan.core.api.detectors.ScanDetector;
import com.lannevan.core.api.m.UserPreferencesModel;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.util.PathEntries;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.fileops.LocalLs;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class FileSystemLister implements ScanDetector<FileSystemPath> {
    private static final String ROOT_PREFIX = "";
    private final UserPreferencesModel source;
    private static final String rootProperty = "user.home";

    public FileSystemLister(final UserPreferencesModel source) {
        this.source = source;
    }

    @Override
    public PathEntries scan(final FileSystemPath search, final FlaggedDescriptor streamCallback) {
        // The search is cast to LocalPath, so passing any other FileSystemPath type fails with
        // ClassCastException. String.replace on the next step swaps every "~" in the path, not
        // only the leading one.
        final LocalPath resolvedPath = this.resolvePath((LocalPath) search);
        return new PathEntries(new LocalLs(resolvedPath, this.source).execute());
    }

    // Replaces the root prefix of the path with the configured or default file system root.
    private LocalPath resolvePath(final LocalPath path) {
        LocalPath resolvedPath = path;
        if (path.getPath().startsWith("~")) {
            final String resolvedPathRoot = path.getPath().replace("~", this.defaultRoot());
            resolvedPath = LocalPath.factory(path).setPath(resolvedPathRoot).build();
        }
        return resolvedPath;
    }

    private String defaultRoot() {
        // The root comes from the user.home system property. If that is blank, the first entry of
        // File.listRoots is used. If there are no roots either, the blank property value is
        // returned unchanged.
        String rootDirectoryPath = System.getProperty(FileSystemLister.rootProperty);
        if (StringUtils.isBlank(rootDirectoryPath)) {
            final File[] listRoots = File.listRoots();
            if (listRoots.length > 0) {
                rootDirectoryPath = listRoots[0].getAbsolutePath();
            }
        }
        return rootDirectoryPath;
    }

}
