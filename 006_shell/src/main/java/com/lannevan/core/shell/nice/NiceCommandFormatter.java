package com.lannevan.core.shell.nice;

import com.lannevan.core.shell.datasource.ShellDataSource;

/**
 * Builds the nice prefix of commands run on a nice-adjusted shell data source.
 */
public final class NiceCommandFormatter {

	private NiceCommandFormatter() {
	}

	/**
	 * @return the human-readable nice prefix of the data source's commands, e.g. {@code nice -n 10}
	 */
	public static String simplifiedCmdPrefix(ShellDataSource dataSource) {
		return "nice -n " + dataSource.getNiceAdjustmentWithValidation();
	}

}
