/*
 * Answers detection questions by looking up the ResultDetector for a data source and forwarding
 * the call to it. detect and detectPartial forward for any source. detectDefault and the three
 * path checks first require a ShellDataSource or ShellPath; for anything else they return null or
 * false without looking up a detector.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.detectors.ResultDetector;
import com.lannevan.core.api.entry.log.LifecycleSink;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.service.data.DetectionCheckService;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellPath;

import org.springframework.stereotype.Component;

@Component
public class DetectServiceImpl extends AbstractDataRetrievingService2 implements DetectionCheckService {

	@SuppressWarnings("unchecked")
	@Override
	public DetectionResult detect(DataSource dataSource, FlaggedDescriptor serviceCallParams) {
		return resolveForSource(dataSource).detect(dataSource, serviceCallParams);
	}

	@SuppressWarnings("unchecked")
	@Override
	public DetectionResult detectPartial(DataSource dataSource, FlaggedDescriptor serviceCallParams) {
		// Partial detection maps onto the detector's verify method rather than detect.
		return resolveForSource(dataSource).verify(dataSource, serviceCallParams);
	}

	@Override
	@SuppressWarnings("unchecked")
	public DetectionResult detectDefault(DataSource dataSource) {
		// Any other kind of source yields null, so callers must handle a missing result.
		if(dataSource instanceof ShellDataSource) {
			return resolveForSource(dataSource).detectBasic(dataSource);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isMatch(FileSystemPath2 path, FlaggedDescriptor serviceCallParams, LifecycleSink handler) {
		// The && short-circuits, so no detector is looked up for paths that are not ShellPath.
		if((path instanceof ShellPath) && resolveForPath(path).isAllowed(path, serviceCallParams, handler)) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isMatchStrict(FileSystemPath2 path, FlaggedDescriptor serviceCallParams, LifecycleSink handler) {
		// Same shape as isMatch, but true here means the detector reports the path as blocked.
		if((path instanceof ShellPath) && resolveForPath(path).isBlocked(path, serviceCallParams, handler)) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isApplicable(FileSystemPath2 path) {
		boolean result = false;
		if (path instanceof ShellPath) {
			result = resolveForPath(path).isSupported(path);
		}
		return result;
	}

	private ResultDetector<DataSource, FileSystemPath2> resolveForPath(FileSystemPath2 path) {
		return resolveForSource(path.getDataSource());
	}

	/**
	 * Goes through the inherited getServiceFor with ResultDetector as the wanted type;
	 * resolveForPath reaches this through the path's data source.
	 */
	private ResultDetector<DataSource, FileSystemPath2> resolveForSource(DataSource dataSource) {
		return getServiceFor(dataSource, ResultDetector.class);
	}

}
