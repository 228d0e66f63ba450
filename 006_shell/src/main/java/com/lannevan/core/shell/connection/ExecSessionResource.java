/*
 * Gives each command its own exec channel on the shared SSH connection and runs it as a
 * ShellExecutable on the shared executor. Channels open with the timeout the resource was made
 * with. The three entry points differ only in how they take the result: waiting without limit,
 * waiting a bounded time, or reading the output as a stream.
 */
package com.lannevan.core.shell.connection;

import com.jcraft.jsch.JSchException;
import com.lannevan.core.api.OptionalContextException;
import com.lannevan.core.shell.errors.ConnectionErrors;
import com.lannevan.core.shell.exec.ExecChannel;
import com.lannevan.core.shell.exec.ShellExecutable;
import com.lannevan.core.shell.exec.ShellExecutor;
import com.lannevan.core.shell.session.ShellConfig;
import com.lannevan.core.shell.session.ShellExecSession;
import com.lannevan.core.shell.session.ShellProcessResult;
import com.lannevan.core.shell.session.ShellSession;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/** Runs commands on exec channels of a {@link ShellConnection}, one channel per command. */
class ExecSessionResource extends AbstractShellResource implements ShellExecSession {

  private final ShellExecutor executor;
  /**
   * Timeout for opening each command's channel, taken from the acquire call that created this
   * resource.
   */
  private final int connectTimeoutMs;

  ExecSessionResource(ShellConnection connection, ConnectionReleaser releaser, ShellExecutor executor,
      int connectTimeoutMs) {
    super(connection, releaser);
    this.executor = executor;
    this.connectTimeoutMs = connectTimeoutMs;
  }

  @Override
  public ShellProcessResult run(ShellConfig config) {
    return start(config).waitForever();
  }

  @Override
  public ShellProcessResult executeConfigWithTimeout(ShellConfig config, int timeout, TimeUnit unit) {
    return start(config).waitFor(timeout, unit);
  }

  @Override
  public Reader openReader(ShellConfig config) {
    // Output is decoded with the config's encoding, or with the platform default when none is set.
    Charset charset = config.getEncoding() == null ? Charset.defaultCharset() : Charset.forName(config.getEncoding());
    return new InputStreamReader(start(config).openStream(), charset);
  }

  private ShellExecutable start(ShellConfig config) {
    try {
      // A new channel for every call; the connection's getSession throws a JSchException here once
      // the connection is closed.
      ExecChannel channel = ExecChannel.open(getDataSource(), connection.openExecChannel(), connectTimeoutMs);
      return new ShellExecutable(executor, channel, config).start();
    } catch (JSchException e) {
      // SSH errors are mapped with the data source as context; I/O errors are reported through the
      // config's optional listener.
      throw ConnectionErrors.wrap(e, getDataSource());
    } catch (IOException e) {
      throw OptionalContextException.create(e, config.getOptionalListener());
    }
  }

  @Override
  public void releaseResources() {
    // each command closes its own channel
  }

  @Override
  public Class<? extends ShellSession> getSessionType() {
    return ShellExecSession.class;
  }
}
