package com.lannevan.core.shell.session;

import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.shell.browse.ShellPathNode;
import com.lannevan.core.shell.datasource.ShellPath;

/** An sftp session on a pooled SSH connection. */
public interface ShellFileSystem extends ShellSession {

  /** Lists the directory (or the single file) at the path. */
  ShellPathNode listDirectory(ShellPath path);

  /** @return the login directory of the user */
  FileSystemPath getWorkingDirectory();

  /** Opens the path: its listing, which fails if it cannot be accessed. */
  ShellPathNode openFile(FileSystemPath path);
}
