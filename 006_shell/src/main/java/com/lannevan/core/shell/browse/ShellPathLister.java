/*
 * Lists a directory on a shell file system. query checks the path, then opens a session for the
 * path's data source with the kernel connect timeout and returns the directory's selection.
 * findAll turns that selection into ShellPath2 results, with the queried path as parent.
 */
package com.lannevan.core.shell.browse;

import com.lannevan.core.api.detectors.ListDetector;
import com.lannevan.core.api.filter.PathSelection;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.support.CoreUtils;
import com.lannevan.core.kernel.KernelConstants;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.session.ShellFileSystem;
import com.lannevan.core.shell.datasource.ShellPath;
import com.lannevan.core.shell.datasource.ShellPath2;

import java.util.List;

public class ShellPathLister implements ListDetector<ShellPath2, ShellPath> {
  
  private final ShellFactory connector;
  
  public ShellPathLister(ShellFactory connector) {
    this.connector = connector;
  }

  @Override
  public List<ShellPath2> findAll(ShellPath path, FlaggedDescriptor monitor) {
    return query(path, monitor).collectResults(path);
  }

  @Override
  public PathSelection<ShellPath, ShellPath2> query(ShellPath path, FlaggedDescriptor monitor) {
    CoreUtils.checkPath(path);
    // The session is closed as soon as the selection is returned, so callers work with the
    // selection after its session has ended.
    try (ShellFileSystem fileSystem = openSession(path, monitor)) {
      return fileSystem.listDirectory(path);
    }
  }

  private ShellFileSystem openSession(ShellPath path, FlaggedDescriptor monitor) {
    return connector.openFileSystem(path.getDataSource(), KernelConstants.CONNECT_TIMEOUT, monitor);
  }

}
