package com.lannevan.core.shell.session;

import com.lannevan.core.api.filter.PathExclusion;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.shell.datasource.ShellDataSource;

/** Opens pooled SSH resources for data sources. */
public interface ShellFactory {

  ShellExecSession openExecSession(ShellDataSource dataSource, int connectTimeout, FlaggedDescriptor monitor);

  ShellChannel openChannel(ShellDataSource dataSource, int connectTimeout, FlaggedDescriptor monitor);

  ShellFileSystem openFileSystem(ShellDataSource dataSource, int connectTimeout, FlaggedDescriptor monitor);

  /** Closes every pooled connection. */
  void reset();

  /** Sets the cancellation check handed to the connections. */
  void configure(PathExclusion cancellationCheck);
}
