/*
 * Wraps a shell data source so that equality compares the whole authenticator and sudo
 * configuration objects, not reduced keys.
 */
package com.lannevan.core.shell.datasource;

public final class DataSourceComparable extends DataSourceComparableBase {

	public DataSourceComparable(ShellDataSource dataSource) {
		super(dataSource);
	}

	@Override
	Object getAuthenticatorKey(ShellDataSource dataSource) {
		return dataSource.getAuthenticator();
	}

	@Override
	Object getSudoConfigKey(ShellDataSource dataSource) {
		return dataSource.getSudoConfig();
	}

}
