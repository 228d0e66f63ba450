package com.lannevan.core.local.fileops.visit.impl;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SystemUtils;

/**
 * Tells whether a local path lies on a windows network share (UNC path {@code \\host\share\...}).
 */

public class WindowsNetworkShareIdentifier {

	private static final Pattern SHARE = Pattern.compile("^([\\\\/]{2}[^\\\\/]+[\\\\/][^\\\\/]+)");

	private WindowsNetworkShareIdentifier() {
	}

	/**
	 * @param path a local path
	 * @return the {@code \\host\share} part of the path, or null when it is not on a network share
	 */
	public static String getShareName(String path) {
		if (!SystemUtils.IS_OS_WINDOWS || path == null) {
			return null;
		}
		Matcher matcher = SHARE.matcher(path);
		if (!matcher.find()) {
			return null;
		}
		return matcher.group(1).replace('/', '\\');
	}

	public static boolean isNetworkShare(Path path) {
		return path != null && getShareName(path.toString()) != null;
	}

}
