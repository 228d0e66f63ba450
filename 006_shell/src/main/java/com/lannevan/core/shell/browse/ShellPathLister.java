package com.lannevan.core.shell.browse;

import com.lannevan.core.api.access.PathLister;
import com.lannevan.core.api.listing.DirectoryListing;
import com.lannevan.core.api.progress.ProgressMonitor;
import com.lannevan.core.api.validation.PathValidator;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.session.ShellFileSystem;
import com.lannevan.core.shell.datasource.ShellChildPath;
import com.lannevan.core.shell.datasource.ShellPath;

import java.util.List;

public class ShellPathLister implements PathLister<ShellChildPath, ShellPath> {
  
  private final ShellFactory connector;
  
  public ShellPathLister(ShellFactory connector) {
    this.connector = connector;
  }

  @Override
  public List<ShellChildPath> list(ShellPath path, ProgressMonitor monitor) {
    return openListing(path, monitor).getEntries(path);
  }

  @Override
  public DirectoryListing<ShellPath, ShellChildPath> openListing(ShellPath path, ProgressMonitor monitor) {
    PathValidator.validate(path);
    try (ShellFileSystem fileSystem = openSession(path, monitor)) {
      return fileSystem.listDirectory(path);
    }
  }

  private ShellFileSystem openSession(ShellPath path, ProgressMonitor monitor) {
    return connector.openFileSystem(path.getDataSource(), 30 * 1000, monitor);
  }

}
