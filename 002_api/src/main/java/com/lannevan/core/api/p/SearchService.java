/*
 * Declares one search call over a list of paths, filtered by a Filter and configured by a
 * SearchConfig. Matches go to a ValueLogger of ResultEntry rather than being returned.
 */
package com.lannevan.core.api.p;

import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.search.engine.SearchConfig;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.ValueLogger;

import java.util.List;

public interface SearchService extends ServiceMarker, ServiceCapability {

    void search(
            List<FileSystemPath2> path,
            Filter matchAttributes,
            SearchConfig tailConfig,
            ValueLogger<ResultEntry> content);

}
