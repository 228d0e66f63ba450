/*
 * Wraps one interactive shell channel opened by the connection; releasing the resource disconnects
 * that channel, and the session type reports it as a ShellChannel.
 */
package com.lannevan.core.shell.connection;

import com.jcraft.jsch.ChannelShell;
import com.lannevan.core.shell.session.ShellChannel;
import com.lannevan.core.shell.session.ShellSession;

/** An interactive shell channel lent by a {@link ShellConnection}. */
class ShellChannelResource extends AbstractShellResource implements ShellChannel {

  private final ChannelShell channel;

  ShellChannelResource(ShellConnection connection, ConnectionReleaser releaser, ChannelShell channel) {
    super(connection, releaser);
    this.channel = channel;
  }

  @Override
  public void releaseResources() {
    // Only this channel ends here; the SSH session stays open.
    channel.disconnect();
  }

  @Override
  public Class<? extends ShellSession> getSessionType() {
    return ShellChannel.class;
  }
}
