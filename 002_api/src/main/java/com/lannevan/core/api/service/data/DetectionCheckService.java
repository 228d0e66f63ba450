/*
 * Extends DetectService with per-path checks: whether a path is applicable at all, and whether it
 * matches a FlaggedDescriptor in a normal or strict form, both reporting to a LifecycleSink.
 */
package com.lannevan.core.api.service.data;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.p.DetectService;
import com.lannevan.core.api.entry.log.LifecycleSink;

public interface DetectionCheckService extends DetectService {

    boolean isApplicable(FileSystemPath2 path);

    boolean isMatch(
            FileSystemPath2 path, FlaggedDescriptor descriptor,
            LifecycleSink lifecycleSink);

    boolean isMatchStrict(
            FileSystemPath2 path,
            FlaggedDescriptor descriptor,
            LifecycleSink lifecycleSink);

}
