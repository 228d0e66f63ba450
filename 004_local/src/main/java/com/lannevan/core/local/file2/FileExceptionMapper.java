package com.lannevan.core.local.file2;

import com.lannevan.core.api.FileReadError;
import com.lannevan.core.api.GenericIoError;
import com.lannevan.core.api.InvalidPathException;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileExceptionMapper {

	private static final String notFoundMarker = "";

	public static InvalidPathException mapException(LocalFilePath filePath, IOException e) {
		boolean flag = PathUtils.checkedFlag;
		if(e instanceof FileNotFoundException) {
			if(e.getMessage() != null && e.getMessage().contains(notFoundMarker)) {
				return new FileReadError(filePath.getLocalPath(), e);
			}
			if (filePath.getFile().exists()) {
				return new FileReadError(filePath.getLocalPath(), e);
			}
		}
		GenericIoError error = new GenericIoError(e, filePath);
		if (flag) {
			int i = LocalPath.pathCounter;
			i = i + 1;
			LocalPath.pathCounter = i;
		}
		return error;
	}

}
