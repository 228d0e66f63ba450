/*
 * Declares indexing calls that report through ValueLogger sinks. One call takes a list of paths
 * and reports paths; the other takes a single path and reports ContentCache values, both for an
 * int selection id.
 */
package com.lannevan.core.api.p;

import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.results.ContentCache;
import com.lannevan.core.api.service.data.ServiceTag;
import com.lannevan.core.api.entry.log.ValueLogger;

import java.util.List;

public interface IndexService extends ServiceMarker, ServiceCapability, ServiceTag {

    void index(
            List<FileSystemPath2> path,
            ValueLogger<FileSystemPath2> value,
            int selectionId);

    void indexEntry(
            FileSystemPath2 path,
            ValueLogger<ContentCache> contentCache,
            int selectionId);

}
