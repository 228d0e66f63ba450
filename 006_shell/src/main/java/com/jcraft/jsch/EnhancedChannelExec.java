package com.jcraft.jsch;

/**
 * An exec channel whose command is sent only when {@link #execute()} is called:
 * {@link #connect(int)} opens the channel, so its streams can be taken and the
 * command and its input set on an open channel.
 */
public class EnhancedChannelExec extends ChannelExec {

  private volatile boolean executing = false;

  /**
   * Creates an exec channel on the given (connected) session.
   */
  public static EnhancedChannelExec open(Session session) throws JSchException {
    if (!session.isConnected()) {
      throw new JSchException("session is down");
    }
    EnhancedChannelExec channel = new EnhancedChannelExec();
    channel.setSession(session);
    session.addChannel(channel);
    channel.init();
    return channel;
  }

  /** Called by connect(int) once the channel is open: the command is sent later by execute(). */
  @Override
  public void start() throws JSchException {
    if (executing) {
      super.start();
    }
  }

  /** Sends the command set by setCommand(..) on the open channel. */
  public void execute() throws JSchException {
    if (!isConnected()) {
      throw new JSchException("channel is not opened.");
    }
    executing = true;
    super.start();
  }
}
