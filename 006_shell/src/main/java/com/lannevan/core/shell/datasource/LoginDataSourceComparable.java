/*
 * Compares data sources by login identity. The authenticator counts only by its username, and the
 * sudo settings count by a comparable that leaves out the password.
 */
package com.lannevan.core.shell.datasource;

public class LoginDataSourceComparable extends DataSourceComparableBase {

	public LoginDataSourceComparable(ShellDataSource dataSource) {
		super(dataSource);
	}

	@Override
	Object getAuthenticatorKey(ShellDataSource dataSource) {
		return (dataSource.getAuthenticator() == null)?null:dataSource.getAuthenticator().getUsername();
	}

	@Override
	Object getSudoConfigKey(ShellDataSource dataSource) {
		return (dataSource.getSudoConfig() == null)?null: dataSource.getSudoConfig().getComparableWithoutPassword();
	}
}
