package com.lannevan.core.shell.datasource;

/**
 * Equality key of a {@link SudoConfig} that ignores the password and the sftp server.
 */
public class SudoConfigComparable {

	private final SudoConfig sudoConfig;

	SudoConfigComparable(SudoConfig sudoConfig) {
		this.sudoConfig = sudoConfig;
	}

	@Override
	public int hashCode() {
		return sudoConfig.hashCodeBuilderWithoutPassword().toHashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return sudoConfig.equalsBuilderWithoutPassword(((SudoConfigComparable) o).sudoConfig).isEquals();
	}

}
