/*
 * Declares how file system path descriptors are listed, added or updated, deleted, and found
 * either for one data source or by data source class; the add call returns the caller's own
 * subtype.
 */
package com.lannevan.core.api.m;

import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.FileSystemPath2;

import java.util.Set;

public interface DataPathDescriptorStore {

    Set<FileSystemPath2> getAllDataPathDescriptors();

    <T extends FileSystemPath2> T addOrUpdateDataPathDescriptor(T dataPathDescriptor);

    void deleteDataPathDescriptor(FileSystemPath2 dataPathDescriptor) throws PreferencesException;

    Set<FileSystemPath2> getDataPathDescriptorsForDataSource(DataSource dataSource);

    Set<FileSystemPath2> getDataPathDescriptorsBySourceType(Class<? extends DataSource> sourceType);

}
