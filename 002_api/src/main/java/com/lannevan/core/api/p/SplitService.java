/*
 * Declares splitting that turns a single ContentEntry, or a list of them, into one ResultEntry
 * using a SplitStrategy.
 */
package com.lannevan.core.api.p;

import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.service.data.ServiceTag;
import com.lannevan.core.api.util.ContentEntry;
import com.lannevan.core.api.util.ResultEntry;

import java.util.List;

public interface SplitService extends ServiceMarker, ServiceTag {

    ResultEntry split(ContentEntry entry, SplitStrategy mergeStrategy);

    ResultEntry splitAll(List<ContentEntry> entries, SplitStrategy mergeStrategy);

}
