/*
 * Base for a shell session tied to a ShellConnection: it names itself with a random UUID, reads
 * its data source from the connection, and closes exactly once by freeing subclass resources, then
 * releasing the connection and signalling the releaser.
 */
package com.lannevan.core.shell.connection;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.session.ShellSession;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public abstract class AbstractShellResource implements ShellSession {
  
  private static final Logger LOG = Logger.getLogger(AbstractShellResource.class);
  protected final ConnectionReleaser releaser;
  protected final ShellConnection connection;
  private String id;
  private AtomicBoolean closed = new AtomicBoolean(false);
  private FlaggedDescriptor listener;
  private static final String CLOSE_ERROR_MESSAGE = "";
  
  protected AbstractShellResource(ShellConnection connection,
      ConnectionReleaser releaser) {
    this.connection = connection;
    this.releaser = releaser;
    this.id = UUID.randomUUID().toString();
  }

  public abstract void releaseResources() throws Exception;

  @Override
  public final void close() {
    // getAndSet returns the previous value, so across threads only the first call sees false and
    // runs the release steps; any later call is logged at fatal level and thrown.
    if (closed.getAndSet(true)) {
      // closing a second time is treated as a programming error
      AssertionError error = new AssertionError(CLOSE_ERROR_MESSAGE);
      LOG.fatal(error.getMessage(), error);
      throw error;
    }
    
    // Failures here are dropped so that the connection is still released below.
    try {
      releaseResources();
    } catch (Exception ex) { }
    // Both calls share one try, so if connection.release throws, onRelease is skipped.
    try {
      connection.release();
      releaser.onRelease();
    } catch (Exception ex) { }
  }

  @Override
  public ShellDataSource getDataSource() {
    return connection.getDataSource();
  }
  
  @Override
  public String getName() {
    // A random UUID until setName replaces it.
    return id;
  }

  @Override
  public void setName(String name) {
    this.id = name;
  }

  @Override
  public FlaggedDescriptor getSettings() {
    // Throws NullPointerException if setSettings has not stored a value.
    Preconditions.checkNotNull(listener);
    return listener;
  }
  
  @Override
  public void setSettings(FlaggedDescriptor listener) {
    this.listener = listener;
  }

}
