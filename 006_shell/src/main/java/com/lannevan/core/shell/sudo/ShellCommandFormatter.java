package com.lannevan.core.shell.sudo;

import com.lannevan.core.shell.datasource.ElevationApproach;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.SudoConfig;

/**
 * Builds the elevation (sudo / sudo su) prefix of commands run on a shell data source.
 */
public final class ShellCommandFormatter {

	private ShellCommandFormatter() {
	}

	/**
	 * @return the human-readable elevation prefix of the data source's commands, e.g. {@code sudo -u user}
	 */
	public static String simplifiedCmdPrefix(ShellDataSource dataSource) {
		SudoConfig sudoConfig = dataSource.getSudoConfig();
		String user = sudoConfig.getUserWithValidation();
		StringBuilder prefix = new StringBuilder();
		if (sudoConfig.getApproach() == ElevationApproach.SUDO_WITH_SU) {
			prefix.append("sudo su");
			if (sudoConfig.isSimulateInitialLogin()) {
				prefix.append(" -");
			}
			prefix.append(' ').append(user);
		} else {
			prefix.append("sudo");
			if (sudoConfig.isSimulateInitialLogin()) {
				prefix.append(" -i");
			}
			prefix.append(" -u ").append(user);
		}
		return prefix.toString();
	}

}
