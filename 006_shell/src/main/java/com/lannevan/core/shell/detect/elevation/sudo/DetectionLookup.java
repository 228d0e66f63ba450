package com.lannevan.core.shell.detect.elevation.sudo;

import com.lannevan.core.shell.datasource.ShellDataSource;

/**
 * The data sources an elevated (sudo / nice) data source is derived from, whose detection results are reused.
 */
public final class DetectionLookup {

	private DetectionLookup() {
	}

	/**
	 * @return the same login without sudo and without nice adjustment
	 */
	public static ShellDataSource lookup(ShellDataSource dataSource) {
		ShellDataSource plain = lookupCached(dataSource);
		plain.setSudoConfig(null);
		return plain;
	}

	/**
	 * @return the same login and sudo configuration without nice adjustment
	 */
	public static ShellDataSource lookupCached(ShellDataSource dataSource) {
		ShellDataSource copy = dataSource.deepCopyTemporarily();
		copy.setNiceAdjustment(0);
		return copy;
	}

}
