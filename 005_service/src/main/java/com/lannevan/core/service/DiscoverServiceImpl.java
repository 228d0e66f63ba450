package com.lannevan.core.service;

import com.lannevan.core.api.call.ServiceCallParams;
import com.lannevan.core.api.processor.DiscoverProcessor;
import com.lannevan.core.api.result.DiscoverResult;
import com.lannevan.core.api.service.DiscoverService;
import com.lannevan.core.api.source.SourceFile;
import com.lannevan.core.kernel.call.ServiceCallContext;

import org.springframework.stereotype.Component;

@Component
public class DiscoverServiceImpl extends AbstractDataRetrievingService2 implements DiscoverService {

	@Override
	public DiscoverResult discoverPaths(SourceFile path, ServiceCallParams serviceCallParams) {
		return getService(path, DiscoverProcessor.class).discover(path, new ServiceCallContext(serviceCallParams));
	}

}
