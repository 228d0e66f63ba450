/*
 * Declares one discovery call that takes a starting path and a FlaggedDescriptor and returns what
 * it finds as PathEntries.
 */
package com.lannevan.core.api.p;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.service.data.ServiceTag;
import com.lannevan.core.api.util.PathEntries;

public interface DiscoverService extends ServiceMarker, ServiceTag {

    PathEntries discover(
            FileSystemPath2 path, FlaggedDescriptor descriptor);

}
