/*
 * Declares path queries for a base path and a FlaggedDescriptor: one returns EntryHeader listings,
 * the other returns resolved FileSystemPath2 values.
 */
package com.lannevan.core.api.p;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.service.data.ServiceTag;

import java.util.List;

public interface PathService extends ServiceMarker, ServiceTag {

    List<EntryHeader> listPaths(FileSystemPath2 path, FlaggedDescriptor descriptor);

    List<FileSystemPath2> resolvePaths(FileSystemPath2 path, FlaggedDescriptor descriptor);

}
