/*
 * Hands out shell sessions from a list of ShellConnections, reusing a listed connection that can
 * lend a session of the asked type and otherwise opening a new one, up to 100. Each attempt runs
 * inside ConnectionWaiter.waitFor, so an attempt that yields null makes the caller wait for a
 * release or the timeout. New connections get the waiter's releaser; connections that are closed,
 * lend nothing or throw are dropped.
 */
package com.lannevan.core.shell.connection;

import com.lannevan.core.api.filter.PathExclusion;
import com.lannevan.core.shell.exec.ShellExecutor;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.core.task.TaskExecutor;

public class ShellConnectionPool {

  private static final int MAX_CONNECTIONS = 100;
  /**
   * Copy-on-write, so iterating snapshots is not disturbed by adds and removes from other threads.
   */
  private final List<ShellConnection> connections = new CopyOnWriteArrayList<ShellConnection>();
  private final ShellExecutor executor;
  private final ShellDataSource dataSource;
  private final ConnectionWaiter waiter;
  private final PathExclusion cancellationCheck;

  public ShellConnectionPool(ShellDataSource dataSource, TaskExecutor exec, ShellScriptLoader scriptLoader, PathExclusion cancellationCheck) {
    this.dataSource = dataSource;
    this.executor = new ShellExecutor(exec, this, dataSource, scriptLoader);
    this.waiter = new ConnectionWaiter(dataSource);
    this.cancellationCheck = cancellationCheck;
  }
  
  public <T extends ShellSession> T acquire(Class<T> type, int timeoutMs) {
    return waiter.waitFor(timeoutMs, 
      (timeout) -> acquireOrCreate(type, timeout));
  }

  private <T extends ShellSession> T acquireOrCreate(Class<T> type, int timeoutMs) {
    // timeoutMs here is what the waiter has left, not the caller's full budget.
    T connection = findExisting(type, timeoutMs);
    if (connection != null) {
      return connection;
    }
    return createAndBorrow(type, timeoutMs);
  }

  private <T extends ShellSession> T findExisting(Class<T> type, int timeoutMs) {
    
    for (ShellConnection conn: getActiveConnections()) {
      T result = borrowFrom(type, conn, timeoutMs);
      if (result != null) {
        return result;
      }
    }
    return null;
  }
  
  public List<ShellConnection> getActiveConnections() {

    final List<ShellConnection> closedConnections = new ArrayList<>();
    for (ShellConnection conn: copyConnections()) {
      if (conn.isClosed()) {
        closedConnections.add(conn);
      }
    }
    if (!closedConnections.isEmpty()) {
      connections.removeAll(closedConnections);
    }
    
    return copyConnections();
  }

  private <T extends ShellSession> T createAndBorrow(Class<T> type, int timeoutMs) {

    ShellConnection conn = createConnection(timeoutMs);
    // Null means the pool is full; waitFor then sleeps until a release.
    if (conn != null) {
      T result = borrowFrom(type, conn, timeoutMs);
      if (result != null) {
        // A new connection is listed only once it has lent a session; one that lends nothing is
        // closed instead.
        connections.add(conn);
        return result;
      }
      conn.close();
    }
    return null;
  }

  private <T extends ShellSession> T borrowFrom(Class<T> type, ShellConnection conn, int timeoutMs) {
    try {
      return conn.acquire(type, timeoutMs);
    }
    catch (RuntimeException ex) {
      // A connection that throws while lending is removed and closed before the error reaches the
      // caller, which also ends the waitFor loop.
      connections.remove(conn);
      conn.close();
      throw ex;
    }
  }

  private ShellConnection createConnection(int timeoutMs) {
    
    if (isFull()) {
      return null;
    }
    
    ShellConnection connection = new ShellConnection(dataSource, executor, waiter.asReleaser(), cancellationCheck);
    // If open throws, the connection is never listed and the exception leaves acquire.
    connection.open(timeoutMs);
    return connection;
  }
  
  private boolean isFull() {
    return connections.size() >= MAX_CONNECTIONS;
  }

  public void closeAll() {
    List<ShellConnection> copy = copyConnections();
    for (ShellConnection connection: copy) {
      connection.close();
    }
    // Only the snapshot is removed, so connections added while closing stay listed.
    connections.removeAll(copy);
  }
  
  private List<ShellConnection> copyConnections() {
    return new ArrayList<>(connections); 
  }
}
