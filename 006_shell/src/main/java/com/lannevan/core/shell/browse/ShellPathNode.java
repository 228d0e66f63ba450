package com.lannevan.core.shell.browse;

import com.lannevan.core.api.listing.DirectoryListing;
import com.lannevan.core.api.path.BasePath;
import com.lannevan.core.shell.datasource.ShellChildPath;
import com.lannevan.core.shell.datasource.ShellPath;

import java.util.List;

public class ShellPathNode extends DirectoryListing<ShellPath, ShellChildPath> {

  public ShellPathNode(ShellPath path) {
    super(path);
  }

  public ShellPathNode(ShellPath self, List<ShellPath> children) {
    super(self, children);
  }

  @Override
  public ShellChildPath createEntry(BasePath parent, ShellPath child) {
    return new ShellChildPath((ShellPath) parent, child);
  }

}
