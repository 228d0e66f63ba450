/*
 * Declares tailing of a list of paths driven by a TailConfig, which combines a TailSource with
 * TailOptions. Results go to a ValueLogger; tailWithOptions also applies a Filter.
 */
package com.lannevan.core.api.p;

import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.search.engine.TailConfig;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.ValueLogger;

import java.util.List;

public interface TailService extends ServiceMarker, ServiceCapability {

    void tail(
            List<FileSystemPath2> path,
            TailConfig tailConfig,
            ValueLogger<ResultEntry> valueLogger);

    void tailWithOptions(
            List<FileSystemPath2> path,
            Filter matchAttributes,
            TailConfig tailConfig, ValueLogger<ResultEntry> valueLogger);

}
