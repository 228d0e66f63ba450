package com.lannevan.core.local.listing;

import com.lannevan.core.api.callback.StreamCallback;
import com.lannevan.core.api.ls.LsContext;
import com.lannevan.core.api.ls.LsResult;
import com.lannevan.core.api.source.PathResolver;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.fileops.LocalLs;
import com.lannevan.core.local.fileops.LocalLsPath;

import java.util.List;

public class LocalPathLister implements PathResolver<LocalFilePath, LocalPath> {
    private final LsContext source;

    public LocalPathLister(final LsContext source) {
        this.source = source;
    }

    @Override
    public List<LocalFilePath> resolve(final LocalPath search, final StreamCallback onCallback) {
        return this.listPaths(search, onCallback).toFilePaths(search);
    }

    @Override
    public LsResult<LocalLsPath, LocalFilePath> listPaths(final LocalPath search, final StreamCallback onCallback) {
        final LocalLs ls = new LocalLs(search, this.source);
        return ls.execute();
    }
}
