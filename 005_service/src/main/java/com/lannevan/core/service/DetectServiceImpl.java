package com.lannevan.core.service;

import com.lannevan.core.api.call.ServiceCallParams;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.processor.DetectProcessor;
import com.lannevan.core.api.result.callback.ResultHandler;
import com.lannevan.core.api.service.base.DetectService;
import com.lannevan.core.api.source.DataSource;
import com.lannevan.core.api.source.SourceFile;
import com.lannevan.core.kernel.call.ServiceCallContext;
import com.lannevan.core.shell.source.ShellDataSource;
import com.lannevan.core.shell.source.ShellPath;

import org.springframework.stereotype.Component;

@Component
public class DetectServiceImpl extends AbstractDataRetrievingService2 implements DetectService {

	@SuppressWarnings("unchecked")
	@Override
	public DetectionResult detect(DataSource dataSource, ServiceCallParams serviceCallParams) {
		return resolveForSource(dataSource).detect(dataSource, new ServiceCallContext(serviceCallParams));
	}

	@SuppressWarnings("unchecked")
	@Override
	public DetectionResult probe(DataSource dataSource, ServiceCallParams serviceCallParams) {
		return resolveForSource(dataSource).probe(dataSource, new ServiceCallContext(serviceCallParams));
	}

	@Override
	@SuppressWarnings("unchecked")
	public DetectionResult detectDataSource(DataSource dataSource) {
		if(dataSource instanceof ShellDataSource) {
			return resolveForSource(dataSource).detectDataSource(dataSource);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean canRetrieve(SourceFile path, ServiceCallParams serviceCallParams, ResultHandler handler) {
		if((path instanceof ShellPath) && resolveForPath(path).canRetrieve(path, serviceCallParams, handler)) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean canRetrieveStrict(SourceFile path, ServiceCallParams serviceCallParams, ResultHandler handler) {
		if((path instanceof ShellPath) && resolveForPath(path).canRetrieveStrict(path, serviceCallParams, handler)) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isAutofindable(SourceFile path) {
		boolean result = false;
		if (path instanceof ShellPath) {
			result = resolveForPath(path).isAutofindable(path);
		}
		return result;
	}

	private DetectProcessor<DataSource, SourceFile> resolveForPath(SourceFile path) {
		return resolveForSource(path.getDataSource());
	}

	private DetectProcessor<DataSource, SourceFile> resolveForSource(DataSource dataSource) {
		return getServiceFor(dataSource, DetectProcessor.class);
	}

}
