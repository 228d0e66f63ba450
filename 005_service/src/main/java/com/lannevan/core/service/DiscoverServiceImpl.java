/*
 * Lists what lies under a path by finding the ScanDetector for that path through the inherited
 * getService and returning its scan result, with the call parameters passed through unchanged.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.detectors.ScanDetector;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.p.DiscoverService;
import com.lannevan.core.api.util.PathEntries;

import org.springframework.stereotype.Component;

@Component
public class DiscoverServiceImpl extends AbstractDataRetrievingService2 implements DiscoverService {

	@Override
	public PathEntries discover(FileSystemPath2 path, FlaggedDescriptor serviceCallParams) {
		return getService(path, ScanDetector.class).scan(path, serviceCallParams);
	}

}
