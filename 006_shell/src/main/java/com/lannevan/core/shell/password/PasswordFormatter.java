package com.lannevan.core.shell.password;

import com.lannevan.core.shell.datasource.ShellDataSource;

/**
 * The sudo password of a data source as it is written to the standard input of sudo / su.
 */
public final class PasswordFormatter {

	private PasswordFormatter() {
	}

	public static String format(ShellDataSource dataSource) {
		String password = dataSource.getSudoConfig().getPassword();
		return (password != null) ? password : "";
	}

}
