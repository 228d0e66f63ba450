/*
 * Decides whether a local path can be read or, for directories outside Windows, entered, using
 * java.nio Files checks. On Windows only readability counts; elsewhere a directory needs both read
 * and execute permission, so isAccessible hands directories to isTraversable.
 */
package com.lannevan.core.local.file2;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.SystemUtils;

public class FilePermissions {

	public static boolean isAccessible(Path path) {
		if(SystemUtils.IS_OS_WINDOWS) {
			return Files.isReadable(path);
		} else {
			if(path.toFile().isDirectory()) {
				return isTraversable(path);
			} else {
				return Files.isReadable(path);
			}
		}
	}

	public static boolean isTraversable(Path path) {
		if(SystemUtils.IS_OS_WINDOWS) {
			return Files.isReadable(path);
		} else {
			return Files.isReadable(path) && Files.isExecutable(path);
		}
	}

	public static boolean isSymbolicLink(Path path) {
		return Files.isSymbolicLink(path);
	}

}
