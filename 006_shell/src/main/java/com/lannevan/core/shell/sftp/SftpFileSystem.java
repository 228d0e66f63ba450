/*
 * Wraps an sftp channel held on a pooled SSH connection. Listing a directory and opening a path
 * both hand the same channel, connection and cancellation check to ShellLs, and the working
 * directory comes from the channel's home folder. releaseResources disconnects the channel. Two
 * static helpers serve other code: one judges access from Unix permission bits, owner and groups,
 * and the other maps sftp error codes to the API's exceptions.
 */
package com.lannevan.core.shell.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.ResourceAccessException;
import com.lannevan.core.api.ResourceNotFoundException;
import com.lannevan.core.api.filter.PathExclusion;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.shell.browse.ShellPathNode;
import com.lannevan.core.shell.connection.AbstractShellResource;
import com.lannevan.core.shell.connection.ConnectionReleaser;
import com.lannevan.core.shell.connection.ShellConnection;
import com.lannevan.core.shell.datasource.ShellPath;
import com.lannevan.core.shell.session.ShellFileSystem;
import com.lannevan.core.shell.session.ShellSession;

/** An sftp channel of a {@link ShellConnection}: listing, opening, working directory. */
public class SftpFileSystem extends AbstractShellResource implements ShellFileSystem {

  /**
   * Octal Unix permission bits for read and execute by the owner, the group and all others.
   */
  private static final int OWNER_READ = 0400;
  private static final int OWNER_EXECUTE = 0100;
  private static final int GROUP_READ = 040;
  private static final int GROUP_EXECUTE = 010;
  private static final int OTHER_READ = 04;
  private static final int OTHER_EXECUTE = 01;
  /**
   * User id 0 skips the permission check entirely.
   */
  private static final int ROOT = 0;

  private final ChannelSftp channel;
  private final PathExclusion cancellationCheck;

  public SftpFileSystem(ShellConnection connection, ConnectionReleaser releaser, ChannelSftp channel,
      PathExclusion cancellationCheck) {
    super(connection, releaser);
    this.channel = channel;
    this.cancellationCheck = cancellationCheck;
  }

  @Override
  public ShellPathNode listDirectory(ShellPath path) {
    // listDirectory and openFile build the same ShellLs and call get; they differ only in the type
    // of path they accept.
    return new ShellLs(channel, connection, path, cancellationCheck).get();
  }

  @Override
  public ShellPathNode openFile(FileSystemPath path) {
    return new ShellLs(channel, connection, path, cancellationCheck).get();
  }

  @Override
  public FileSystemPath getWorkingDirectory() {
    try {
      // The channel's home folder is marked as a directory and bound to this resource's data
      // source.
      return ShellPath.factory().withPath(channel.getHome()).asDirectory().withDataSource(getDataSource()).build();
    } catch (SftpException e) {
      // The sftp failure is wrapped in an ApiException that keeps its message and cause.
      throw new ApiException(e.getMessage(), e);
    }
  }

  @Override
  public void releaseResources() {
    channel.disconnect();
  }

  @Override
  public Class<? extends ShellSession> getSessionType() {
    return ShellFileSystem.class;
  }

  /**
   * Whether the login user of the connection may read the file (and enter the directory) with these attributes,
   * judged from the permission bits, owner and group.
   */
  public static boolean isAccessible(SftpATTRS attrs, ShellConnection connection) {
    // Only one class of bits is checked: the owner bits if the user owns the file, otherwise the
    // group bits if any of the user's groups matches the file's group, otherwise the other bits.
    // So an owner without the read bit is refused even when others may read.
    int permissions = attrs.getPermissions();
    int uid = connection.getUserId();
    if (uid == ROOT) {
      return true;
    }
    boolean directory = attrs.isDir();
    if (uid == attrs.getUId()) {
      return allows(permissions, OWNER_READ, OWNER_EXECUTE, directory);
    }
    if (connection.getGroupIds().contains(attrs.getGId())) {
      return allows(permissions, GROUP_READ, GROUP_EXECUTE, directory);
    }
    return allows(permissions, OTHER_READ, OTHER_EXECUTE, directory);
  }

  private static boolean allows(int permissions, int read, int execute, boolean directory) {
    if ((permissions & read) == 0) {
      return false;
    }
    // Files need only read; directories also need execute. For a user outside the owner and group,
    // 0644 allows a file (04 set) but refuses a directory (01 clear); 0755 allows both.
    return !directory || (permissions & execute) != 0;
  }

  /** Maps an sftp failure on the path to the API's exceptions. */
  public static RuntimeException translateException(FileSystemPath path, SftpException e) {
    // A missing path gives ResourceNotFoundException and a refused one gives
    // ResourceAccessException; any other code also gives ResourceAccessException, this time
    // carrying the sftp message.
    switch (e.id) {
    case ChannelSftp.SSH_FX_NO_SUCH_FILE:
      return new ResourceNotFoundException(path, e);
    case ChannelSftp.SSH_FX_PERMISSION_DENIED:
      return new ResourceAccessException(path, e);
    default:
      return new ResourceAccessException(path, e.getMessage(), e);
    }
  }
}
