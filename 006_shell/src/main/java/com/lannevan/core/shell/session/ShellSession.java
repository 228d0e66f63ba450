package com.lannevan.core.shell.session;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.shell.datasource.ShellDataSource;

/** A resource (exec, shell or sftp) held on a pooled SSH connection; close() gives it back. */
public interface ShellSession extends AutoCloseable {

  @Override
  void close();

  ShellDataSource getDataSource();

  String getName();

  void setName(String name);

  FlaggedDescriptor getSettings();

  void setSettings(FlaggedDescriptor settings);

  /** The resource's interface (ShellExecSession, ShellChannel or ShellFileSystem). */
  Class<? extends ShellSession> getSessionType();
}
