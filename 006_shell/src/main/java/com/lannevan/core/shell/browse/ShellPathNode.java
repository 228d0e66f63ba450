/*
 * A directory selection of ShellPath entries whose results are ShellPath2 objects, each pairing a
 * parent with one child.
 */
package com.lannevan.core.shell.browse;

import com.lannevan.core.api.filter.PathSelection;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.shell.datasource.ShellPath;
import com.lannevan.core.shell.datasource.ShellPath2;

import java.util.List;

public class ShellPathNode extends PathSelection<ShellPath, ShellPath2> {

  public ShellPathNode(ShellPath path) {
    super(path);
  }

  public ShellPathNode(ShellPath self, List<ShellPath> children) {
    super(self, children);
  }

  @Override
  public ShellPath2 createResult(FileSystemPath2 parent, ShellPath child) {
    // The parent must be a ShellPath; any other FileSystemPath2 causes a ClassCastException.
    return new ShellPath2((ShellPath) parent, child);
  }

}
