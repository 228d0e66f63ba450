/*
 * Declares detection on a DataSource in three forms: guided by a FlaggedDescriptor, a partial pass
 * with one, or with no descriptor, each returning a DetectionResult.
 */
package com.lannevan.core.api.p;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.service.data.ServiceTag;

public interface DetectService extends ServiceMarker, ServiceTag {

    DetectionResult detect(
            DataSource dataSource, FlaggedDescriptor descriptor);

    DetectionResult detectPartial(
            DataSource dataSource, FlaggedDescriptor descriptor);

    DetectionResult detectDefault(
            DataSource dataSource);

}
