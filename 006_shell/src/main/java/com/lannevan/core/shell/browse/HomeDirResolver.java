/*
 * Scans a single path on a shell file system, first expanding a leading tilde to the session's
 * working directory. scan opens a session through the injected ShellFactory, rewrites the path if
 * needed and wraps the opened file in PathEntries, and the session closes when scan returns.
 * Validation is split in two: plain paths are checked before connecting, and tilde paths only
 * after expansion, because their full form needs the live session.
 */
package com.lannevan.core.shell.browse;

import com.lannevan.core.api.detectors.ScanDetector;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.support.CoreUtils;
import com.lannevan.core.api.util.PathEntries;
import com.lannevan.core.kernel.KernelConstants;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.session.ShellFileSystem;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellPath;

public class HomeDirResolver implements ScanDetector<FileSystemPath> {
  
  private final static String homePrefix = "~";
  private final ShellFactory connector;

  public HomeDirResolver(ShellFactory connector) {
    this.connector = connector;
  }
  
  @Override
  public PathEntries scan(FileSystemPath path, FlaggedDescriptor monitor) {
    // try-with-resources closes the session on every exit, including when expansion or validation
    // throws.
    try (ShellFileSystem fileSystem = openConnection(path, monitor)) {
      path = expandHome(path, fileSystem);
      return new PathEntries(fileSystem.openFile(path));
    }
  }

  private ShellFileSystem openConnection(FileSystemPath path, FlaggedDescriptor monitor) {
    validatePath(path);
    // The path's data source must be a ShellDataSource; any other type fails here before a
    // connection is tried.
    ShellDataSource source = (ShellDataSource) path.getDataSource();
    return connector.openFileSystem(source, KernelConstants.CONNECT_TIMEOUT, monitor);
  }

  private void validatePath(FileSystemPath path) {
    boolean needHomeExpansion = isHomeRelative(path);
    if (!needHomeExpansion) {
      CoreUtils.checkPath(path);
    }
  }
  
  private FileSystemPath expandHome(FileSystemPath path, ShellFileSystem fileSystem) {
    boolean needHomeExpansion = isHomeRelative(path);
    if (needHomeExpansion) {
      path = replaceHome(path, fileSystem);
      CoreUtils.checkPath(path);
    }
    return path;
  }
  
  private FileSystemPath replaceHome(FileSystemPath path, ShellFileSystem fileSystem) {
    FileSystemPath home = fileSystem.getWorkingDirectory();
    // Only the leading tilde is replaced: with working directory /home/u, ~/logs becomes
    // /home/u/logs, and a bare ~ becomes /home/u.
    String homePath = home.getPath() + path.getPath().substring(homePrefix.length());
    return ShellPath.factory((ShellPath) path)
        .withPath(homePath)
        .build();
  }

  private boolean isHomeRelative(FileSystemPath path) {
    return path.getPath().startsWith(homePrefix);
  }

}
