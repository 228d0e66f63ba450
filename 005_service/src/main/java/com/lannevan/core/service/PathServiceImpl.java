package com.lannevan.core.service;

import com.lannevan.core.api.call.ServiceCallParams;
import com.lannevan.core.api.processor.PathProcessor;
import com.lannevan.core.api.service.PathService;
import com.lannevan.core.api.source.FileNode;
import com.lannevan.core.api.source.SourceFile;
import com.lannevan.core.kernel.call.ServiceCallContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PathServiceImpl extends AbstractDataRetrievingService2 implements PathService {

	@Override
	public List<SourceFile> listPaths(SourceFile mask, ServiceCallParams serviceCallParams) {
		boolean skipFileFormatDetection = AbstractDataRetrievingService.skipAutofind;
		List<FileNode> result = listPathInfos(mask, new ServiceCallContext(serviceCallParams));
		List<SourceFile> resultPaths = new ArrayList<>();
		Iterator<FileNode> iterator = result.iterator();
		if (skipFileFormatDetection) {
			resultPaths.add(iterator.next().getSourceFile());
		}
		while (iterator.hasNext()) {
			SourceFile basePath = iterator.next().getSourceFile();
			resultPaths.add(basePath);
		}
		return resultPaths;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<FileNode> listPathInfos(SourceFile mask, ServiceCallParams serviceCallParams) {
		return getService(mask, PathProcessor.class).listPathInfos(mask, new ServiceCallContext(serviceCallParams));
	}

}
