package com.lannevan.core.shell.browse;

import com.lannevan.core.api.access.PathOpener;
import com.lannevan.core.api.path.FileSystemPath;
import com.lannevan.core.api.progress.ProgressMonitor;
import com.lannevan.core.api.result.OpenResult;
import com.lannevan.core.api.validation.PathValidator;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.session.ShellFileSystem;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellPath;

public class HomeDirResolver implements PathOpener<FileSystemPath> {
  
  private final static String homePrefix = "~";
  private final ShellFactory connector;

  public HomeDirResolver(ShellFactory connector) {
    this.connector = connector;
  }
  
  @Override
  public OpenResult open(FileSystemPath path, ProgressMonitor monitor) {
    try (ShellFileSystem fileSystem = openConnection(path, monitor)) {
      path = expandHome(path, fileSystem);
      return new OpenResult(fileSystem.openFile(path));
    }
  }

  private ShellFileSystem openConnection(FileSystemPath path, ProgressMonitor monitor) {
    validatePath(path);
    ShellDataSource source = (ShellDataSource) path.getDataSource();
    return connector.openFileSystem(source, 30 * 1000, monitor);
  }

  private void validatePath(FileSystemPath path) {
    boolean needHomeExpansion = isHomeRelative(path);
    if (!needHomeExpansion) {
      PathValidator.validate(path);
    }
  }
  
  private FileSystemPath expandHome(FileSystemPath path, ShellFileSystem fileSystem) {
    boolean needHomeExpansion = isHomeRelative(path);
    if (needHomeExpansion) {
      path = replaceHome(path, fileSystem);
      PathValidator.validate(path);
    }
    return path;
  }
  
  private FileSystemPath replaceHome(FileSystemPath path, ShellFileSystem fileSystem) {
    FileSystemPath home = fileSystem.getWorkingDirectory();
    String homePath = home.getPath() + path.getPath().substring(homePrefix.length());
    return ShellPath.factory((ShellPath) path)
        .path(homePath)
        .build();
  }

  private boolean isHomeRelative(FileSystemPath path) {
    return path.getPath().startsWith(homePrefix);
  }

}
