/*
 * Lists a local path by running LocalLs with the user preferences. findAll is a thin layer over
 * query that turns the selection into a result list.
 */
package com.lannevan.core.local.listing;

import com.lannevan.core.api.detectors.ListDetector;
import com.lannevan.core.api.filter.PathSelection;
import com.lannevan.core.api.m.UserPreferencesModel;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.fileops.LocalLs;
import com.lannevan.core.local.fileops.LocalLsPath;

import java.util.List;

public class LocalPathLister implements ListDetector<LocalFilePath, LocalPath> {
    private final UserPreferencesModel source;

    public LocalPathLister(final UserPreferencesModel source) {
        this.source = source;
    }

    @Override
    public List<LocalFilePath> findAll(final LocalPath search, final FlaggedDescriptor onCallback) {
        // Goes through query, so both methods share one listing path; the original search path is
        // handed to collectResults.
        return this.query(search, onCallback).collectResults(search);
    }

    @Override
    public PathSelection<LocalLsPath, LocalFilePath> query(final LocalPath search, final FlaggedDescriptor onCallback) {
        final LocalLs ls = new LocalLs(search, this.source);
        return ls.execute();
    }
}
