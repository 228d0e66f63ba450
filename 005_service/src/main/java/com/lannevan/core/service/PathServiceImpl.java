/*
 * Resolves a path mask to concrete paths by listing matching entries with the ListDetector found
 * for the mask, then taking each entry's FileSystemPath in listing order.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.detectors.ListDetector;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.p.PathService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PathServiceImpl extends AbstractDataRetrievingService2 implements PathService {

	@Override
	public List<FileSystemPath2> resolvePaths(FileSystemPath2 mask, FlaggedDescriptor serviceCallParams) {
		boolean skipFileFormatDetection = AbstractDataRetrievingService.skipAutofind;
		List<EntryHeader> result = listPaths(mask, serviceCallParams);
		List<FileSystemPath2> resultPaths = new ArrayList<>();
		Iterator<EntryHeader> iterator = result.iterator();
		// When skipAutofind is set, the first entry is taken before the loop; the result is the
		// same, but an empty listing then throws NoSuchElementException.
		if (skipFileFormatDetection) {
			resultPaths.add(iterator.next().getFileSystemPath());
		}
		while (iterator.hasNext()) {
			resultPaths.add(iterator.next().getFileSystemPath());
		}
		return resultPaths;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<EntryHeader> listPaths(FileSystemPath2 mask, FlaggedDescriptor serviceCallParams) {
		return getService(mask, ListDetector.class).findAll(mask, serviceCallParams);
	}

}
