package com.lannevan.core.shell.datasource;

/**
 * How commands on a shell data source are run as another user.
 */
public enum ElevationApproach {

	SUDO("sudo"),
	SUDO_WITH_SU("sudo su");

	public final String name;

	ElevationApproach(String name) {
		this.name = name;
	}

	public ElevationApproach theOtherApproach() {
		return this == SUDO ? SUDO_WITH_SU : SUDO;
	}

}
