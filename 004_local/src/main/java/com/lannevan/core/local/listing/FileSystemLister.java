package com.lannevan.core.local.listing;

import com.lannevan.core.api.callback.StreamCallback;
import com.lannevan.core.api.fs.FileSystemPath;
import com.lannevan.core.api.ls.LsContext;
import com.lannevan.core.api.result.RecordResult;
import com.lannevan.core.api.source.RecordSource;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.fileops.LocalLs;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class FileSystemLister implements RecordSource<FileSystemPath> {
    private static final String ROOT_PREFIX = "";
    private final LsContext source;
    private static final String rootProperty = "";

    public FileSystemLister(final LsContext source) {
        this.source = source;
    }

    @Override
    public RecordResult list(final FileSystemPath search, final StreamCallback streamCallback) {
        final LocalPath resolvedPath = this.resolvePath((LocalPath) search);
        return new RecordResult(new LocalLs(resolvedPath, this.source).execute());
    }

    // Replaces the root prefix of the path with the configured or default file system root.
    private LocalPath resolvePath(final LocalPath path) {
        LocalPath resolvedPath = path;
        if (path.getPath().startsWith("")) {
            final String resolvedPathRoot = path.getPath().replace("", this.defaultRoot());
            resolvedPath = LocalPath.factory(path).withPath(resolvedPathRoot).build();
        }
        return resolvedPath;
    }

    private String defaultRoot() {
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
