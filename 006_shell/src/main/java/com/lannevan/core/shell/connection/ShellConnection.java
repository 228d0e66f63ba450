/*
 * Holds one SSH session to a data source, reached by chaining a session through each jump host
 * with local port forwarding. It lends exec, SFTP and shell resources on that session through a
 * ConnectionHolder, which each lent resource tells when it is released. open must run before any
 * channel is taken, since getSession refuses while no session exists. close disconnects the target
 * session, then the jump sessions in reverse order. The login user's numeric ids are read once
 * with an id command on an exec channel and cached.
 */
package com.lannevan.core.shell.connection;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.EnhancedChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.lannevan.core.api.filter.PathExclusion;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.core.shell.errors.ConnectionErrors;
import com.lannevan.core.shell.exec.ShellExecutor;
import com.lannevan.core.shell.session.ShellChannel;
import com.lannevan.core.shell.session.ShellExecSession;
import com.lannevan.core.shell.session.ShellFileSystem;
import com.lannevan.core.shell.session.ShellSession;
import com.lannevan.core.shell.sftp.SftpFileSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/** One SSH session to the data source's host (through its jump hosts), lending channels to shell resources. */
public class ShellConnection {

  private static final Logger LOG = Logger.getLogger(ShellConnection.class);
  private static final String LOCALHOST = "127.0.0.1";
  /**
   * System property that can point to a known_hosts file other than the default in the user's
   * home.
   */
  private static final String KNOWN_HOSTS_PROPERTY = "shell.known.hosts";
  private static final String KNOWN_HOSTS = "~/.ssh/known_hosts";
  /**
   * Prints the user id on one line and the group ids on the next.
   */
  private static final String ID_COMMAND = "id -u; id -G";
  /**
   * Connect timeout for the single channel that runs the id command.
   */
  private static final int ID_TIMEOUT_MS = 10000;

  private final ShellDataSource dataSource;
  private final ShellExecutor executor;
  private final ConnectionReleaser releaser;
  private final PathExclusion cancellationCheck;
  private final ConnectionHolder holder;
  /**
   * Kept in connection order, so close can walk it backwards.
   */
  private final List<Session> jumpSessions = new ArrayList<>();
  private volatile Session session;
  private volatile boolean closed = false;
  /**
   * Null until readIdentity has run; -1 after a failed read.
   */
  private Integer userId;
  private Set<Integer> groupIds;

  public ShellConnection(ShellDataSource dataSource, ShellExecutor executor, ConnectionReleaser releaser,
      PathExclusion cancellationCheck) {
    this.dataSource = dataSource;
    this.executor = executor;
    this.releaser = releaser;
    this.cancellationCheck = cancellationCheck;
    this.holder = new ConnectionHolder(dataSource);
  }

  /** Connects and logs in, through the jump hosts if the data source has any. */
  public void open(int timeoutMs) {
    try {
      // The session the next hop tunnels through; null for the first hop, which connects directly.
      Session previous = null;
      for (ShellDataSource jumpHost : dataSource.getJumpHostsInConnectionOrder()) {
        previous = connect(jumpHost, previous, timeoutMs);
        jumpSessions.add(previous);
      }
      session = connect(dataSource, previous, timeoutMs);
    } catch (JSchException e) {
      // Sessions already made are disconnected before the error is translated, so a half-built
      // chain does not stay open.
      close();
      throw ConnectionErrors.translate(e, dataSource);
    }
  }

  private Session connect(ShellDataSource target, Session through, int timeoutMs) throws JSchException {
    JSch jsch = new JSch();
    jsch.setKnownHosts(System.getProperty(KNOWN_HOSTS_PROPERTY, KNOWN_HOSTS));
    Authenticator authenticator = target.getAuthenticator();
    if (authenticator instanceof KeyAuthenticator) {
      KeyAuthenticator key = (KeyAuthenticator) authenticator;
      // A null or empty key password means the key is loaded without a passphrase.
      if (key.getKeyPassword() == null || key.getKeyPassword().isEmpty()) {
        jsch.addIdentity(key.getKeyPath());
      } else {
        jsch.addIdentity(key.getKeyPath(), key.getKeyPassword());
      }
    }
    String host = target.getHost();
    int port = target.getPort();
    if (through != null) {
      // tunnel to the target through the previous host of the chain
      port = through.setPortForwardingL(LOCALHOST, 0, target.getHost(), target.getPort());
      host = LOCALHOST;
    }
    Session result = jsch.getSession(authenticator.getUsername(), host, port);
    // Password logins also allow keyboard-interactive; key logins offer only publickey; other
    // authenticators set no preference.
    if (authenticator instanceof PasswordAuthenticator) {
      result.setPassword(((PasswordAuthenticator) authenticator).getPassword());
      result.setConfig("PreferredAuthentications", "password,keyboard-interactive");
    } else if (authenticator instanceof KeyAuthenticator) {
      result.setConfig("PreferredAuthentications", "publickey");
    }
    // a host listed in known_hosts must show the key listed there; a new host's key is accepted and recorded
    String hostKeyName = target.getPort() == 22 ? target.getHost() : "[" + target.getHost() + "]:" + target.getPort();
    // The check is strict only if the repository already holds a key under that name.
    result.setConfig("StrictHostKeyChecking",
        jsch.getHostKeyRepository().getHostKey(hostKeyName, null).length > 0 ? "yes" : "no");
    if (through != null) {
      result.setHostKeyAlias(hostKeyName);
    }
    result.connect(timeoutMs);
    return result;
  }

  /**
   * Lends a resource of the given kind on this connection.
   * @return null if the connection has no free slot (or the server refused another channel)
   */
  public <T extends ShellSession> T acquire(Class<T> type, int timeoutMs) {
    // The holder calls the factory chosen for the type; the cast holds because each factory
    // returns a resource of the matching type.
    return type.cast(holder.open(factoryFor(type), timeoutMs));
  }

  private ShellConnectionFactory factoryFor(Class<? extends ShellSession> type) {
    // An exec resource opens no channel here: each of its commands opens one later, and timeoutMs
    // becomes its per-channel timeout.
    if (ShellExecSession.class.equals(type)) {
      return new Factory(type) {
        @Override
        public ShellSession open(int timeoutMs) {
          return new ExecSessionResource(ShellConnection.this, releaser, executor, timeoutMs);
        }
      };
    }
    if (ShellFileSystem.class.equals(type)) {
      return new Factory(type) {
        @Override
        public ShellSession open(int timeoutMs) throws JSchException {
          // SFTP and shell resources each take one channel, connected now with the given timeout.
          ChannelSftp channel = (ChannelSftp) getSession().openChannel("sftp");
          channel.connect(timeoutMs);
          return new SftpFileSystem(ShellConnection.this, releaser, channel, cancellationCheck);
        }
      };
    }
    if (ShellChannel.class.equals(type)) {
      return new Factory(type) {
        @Override
        public ShellSession open(int timeoutMs) throws JSchException {
          ChannelShell channel = (ChannelShell) getSession().openChannel("shell");
          channel.connect(timeoutMs);
          return new ShellChannelResource(ShellConnection.this, releaser, channel);
        }
      };
    }
    // Any other session type is refused.
    throw new IllegalArgumentException(String.valueOf(type));
  }

  /** Opens an exec channel whose command is sent by EnhancedChannelExec.execute(). */
  public EnhancedChannelExec openExecChannel() throws JSchException {
    return EnhancedChannelExec.open(getSession());
  }

  private Session getSession() throws JSchException {
    Session current = session;
    // Checked on every use: after close, or before open has set a session, no channel can be
    // opened.
    if (current == null || closed) {
      throw new JSchException("session is down");
    }
    return current;
  }

  /** @return the numeric user id of the login user, -1 if unknown */
  public synchronized int getUserId() {
    // Synchronized together with getGroupIds, so the lazy fields are read and filled by one thread
    // at a time.
    readIdentity();
    return userId;
  }

  /** @return the numeric group ids of the login user */
  public synchronized Set<Integer> getGroupIds() {
    readIdentity();
    return groupIds;
  }

  private void readIdentity() {
    if (userId != null) {
      return;
    }
    // Set before the attempt, so a failed read is not retried: later calls return -1 and no
    // groups.
    userId = -1;
    groupIds = Collections.emptySet();
    try {
      ChannelExec channel = (ChannelExec) getSession().openChannel("exec");
      try {
        channel.setCommand(ID_COMMAND);
        InputStream in = channel.getInputStream();
        // The input stream is taken before connecting, as JSch expects; reading to the end of the
        // stream waits for the command to finish.
        channel.connect(ID_TIMEOUT_MS);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
          out.write(buffer, 0, read);
        }
        String[] lines = new String(out.toByteArray(), StandardCharsets.US_ASCII).trim().split("\\s*\\n\\s*");
        userId = Integer.parseInt(lines[0].trim());
        Set<Integer> groups = new HashSet<>();
        if (lines.length > 1) {
          for (String id : lines[1].trim().split("\\s+")) {
            groups.add(Integer.parseInt(id));
          }
        }
        // Assigned only after every group id has parsed, so a bad group id keeps the parsed user
        // id with an empty group set.
        groupIds = groups;
      } finally {
        channel.disconnect();
      }
    } catch (JSchException | IOException | RuntimeException e) {
      LOG.warn("Cannot read the user and group ids on " + dataSource.getHostPort() + ": " + e.getMessage());
    }
  }

  public boolean isClosed() {
    Session current = session;
    // Closed if close ran, the holder reports closed, open never set a session, or the session has
    // dropped.
    return closed || holder.isClosed() || current == null || !current.isConnected();
  }

  /** Called when a resource lent by this connection is closed. */
  public void release() {
    holder.release();
  }

  public void close() {
    // The flag is set first, so getSession refuses new channels while the sessions are being
    // disconnected.
    closed = true;
    Session current = session;
    if (current != null) {
      current.disconnect();
    }
    // Jump sessions go from last to first, each disconnected before the session its tunnel runs
    // through.
    for (int i = jumpSessions.size() - 1; i >= 0; i--) {
      jumpSessions.get(i).disconnect();
    }
    jumpSessions.clear();
  }

  public ShellDataSource getDataSource() {
    return dataSource;
  }

  private abstract static class Factory implements ShellConnectionFactory {
    private final Class<? extends ShellSession> type;

    Factory(Class<? extends ShellSession> type) {
      this.type = type;
    }

    @Override
    public String getName() {
      // Names the factory by the simple name of its session type, such as ShellFileSystem.
      return type.getSimpleName();
    }
  }
}
