/*
 * Declares fetch operations over a list of paths that hand their ResultEntry values to a
 * ValueLogger instead of returning them. Callers select content either by a long selection id,
 * optionally in reverse, or by a ByteRange. fetchModeWith is the ByteRange form that also takes a
 * TailSource.
 */
package com.lannevan.core.api.p;

import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.search.engine.TailSource;
import com.lannevan.core.api.service.data.ServiceTag;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.ValueLogger;

import java.util.List;

public interface FetchService extends ServiceMarker, ServiceCapability, ServiceTag {

    void fetch(
            List<FileSystemPath2> path,
            long selectionId,
            ValueLogger<ResultEntry> valueLogger);

    /**
     * Same as fetch by selection id, with a flag to read in reverse order.
     */
    void fetchWithOption(
            List<FileSystemPath2> path,
            long selectionId,
            boolean reverse,
            ValueLogger<ResultEntry> valueLogger);

    void fetchSized(
            List<FileSystemPath2> path, long selectionId, ValueLogger<ResultEntry> valueLogger);

    void fetchMode(
            List<FileSystemPath2> path, ByteRange byteRange, ValueLogger<ResultEntry> valueLogger);

    void fetchModeWith(
            List<FileSystemPath2> path,
            ByteRange byteRange,
            ValueLogger<ResultEntry> valueLogger,
            TailSource sourceConfig);

}
