package com.lannevan.core.shell.factory.annotation;

/**
 * The kinds of shell resource factories, to choose one of the factory beans.
 */
public enum ShellResourceFactoryType {

	PLAIN,
	DETECTING,
	LOAD_AWARE,
	LOAD_AWARE_DETECTING

}
