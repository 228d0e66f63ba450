package com.lannevan.core.shell.detect.elevation.sudo;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellFactory;

/**
 * What the sudo / nice detection steps of one data source work with.
 */
public class DetectionContext {

	public final ShellDataSource dataSource;
	public final ShellFactory shellFactory;
	public final FlaggedDescriptor monitor;
	public final ShellScriptLoader scriptLoader;

	public DetectionContext(ShellDataSource dataSource, ShellFactory shellFactory, FlaggedDescriptor monitor,
			ShellScriptLoader scriptLoader) {
		this.dataSource = dataSource;
		this.shellFactory = shellFactory;
		this.monitor = monitor;
		this.scriptLoader = scriptLoader;
	}

	/**
	 * @return the same context for another data source
	 */
	public DetectionContext forSource(ShellDataSource other) {
		return new DetectionContext(other, shellFactory, monitor, scriptLoader);
	}

}
