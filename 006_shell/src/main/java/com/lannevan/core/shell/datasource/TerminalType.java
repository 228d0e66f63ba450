package com.lannevan.core.shell.datasource;

/**
 * Pseudo-terminal type requested for shell channels ({@code channel.setPtyType(type.name())}).
 */
public enum TerminalType {
	vt100,
	vt102,
	xterm;
}
