package com.lannevan.core.api.filter;

import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath;

/**
 * Interface for specifying a supplier of path selection objects.
 * @param <R> Path selection object.
 */
public interface FileSetProvider<R extends PathSelection<? extends FileSystemPath, ? extends EntryHeader>>
{
    R get();
}
