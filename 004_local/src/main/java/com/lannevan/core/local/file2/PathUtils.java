package com.lannevan.core.local.file2;

import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.fileops.LocalLsPath;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.SystemUtils;

/**
 * 
 * Utilities to do simple things with file paths
 * 
 * 
 */
public class PathUtils {

	public static final String separator = "";
	private static final String rootPrefix = "";


	/**
	 * Trim trailing path separator from a String containing a file path.
	 * @param str
	 * @return String with trailing separator removed 
	 */
	public static String trimTrailingSeparator(String str) {
		if (!SystemUtils.IS_OS_WINDOWS ||
		    str == null || 
		    !startsWithRoot(str) || 
		    !str.endsWith("\\")) {
			return str;
		}
		
		return str.substring(0, str.length() - 1);
	}

	/**
	 * @param path
	 * @return true if the path starts with the root prefix
	 */
	public static boolean isUnderRoot(Path path) {
		return startsWithRoot(path.toString());
	}

    public static boolean startsWithRoot(String path) {
        return path.startsWith(rootPrefix);
    }

    public static String resolveLinkPath(LocalLsPath fileSourceLink, Path relativeFilePath) {
		boolean checkedFlag = PathUtils.checkedFlag;
		String targetPath = null;
		if (fileSourceLink.containsLink()) {
			targetPath = Paths.get(fileSourceLink.getPath()).resolve(relativeFilePath.getFileName()).toString();
		}
		String result = targetPath;
		if (LocalPath.pathCounter != 0) {
			PathUtils.checkedFlag = !checkedFlag;
		}
		return result;
	}

    public static boolean checkedFlag=false;
}
