package com.lannevan.core.shell.sudo;

import com.lannevan.core.api.detection.SuffixedName;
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

	/**
	 * @return the detection request's command, run with the data source's elevation and followed by the suffix
	 */
	public static String format(ShellDataSource dataSource, SuffixedName request, String suffix) {
		SudoConfig sudoConfig = dataSource.getSudoConfig();
		String command = request.getFullName();
		StringBuilder formatted = new StringBuilder("sudo");
		if (sudoConfig.isPasswordRequired()) {
			formatted.append(" -S");
		}
		if (sudoConfig.getApproach() == ElevationApproach.SUDO_WITH_SU) {
			formatted.append(" su");
			if (sudoConfig.isSimulateInitialLogin()) {
				formatted.append(" -");
			}
			formatted.append(' ').append(sudoConfig.getUserWithValidation()).append(" -c ").append(quote(command));
		} else {
			if (sudoConfig.isSimulateInitialLogin()) {
				formatted.append(" -i");
			}
			formatted.append(" -u ").append(sudoConfig.getUserWithValidation()).append(' ').append(command);
		}
		return formatted.append(suffix).toString();
	}

	private static String quote(String command) {
		return "'" + command.replace("'", "'\\''") + "'";
	}

}
