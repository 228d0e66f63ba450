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
  private final List<ShellConnection> connections = new CopyOnWriteArrayList<ShellConnection>();
  private final ShellExecutor connector;
  private final ShellDataSource dataSource;
  private final ConnectionWaiter waiter;
  private final PathExclusion context;

  public ShellConnectionPool(ShellDataSource profile, TaskExecutor exec, ShellScriptLoader provider, PathExclusion context) {
    this.dataSource = profile;
    this.connector = new ShellExecutor(exec, this, profile, provider);
    this.waiter = new ConnectionWaiter(profile);
    this.context = context;
  }
  
  public <T extends ShellSession> T acquire(Class<T> session, int timeoutMs) {
    return waiter.waitFor(timeoutMs, 
      (timeout) -> acquireOrCreate(session, timeout));
  }

  private <T extends ShellSession> T acquireOrCreate(Class<T> session, int timeoutMs) {
    T connection = findExisting(session, timeoutMs);
    if (connection != null) {
      return connection;
    }
    return createAndBorrow(session, timeoutMs);
  }

  private <T extends ShellSession> T findExisting(Class<T> session, int timeoutMs) {
    
    for (ShellConnection conn: getActiveConnections()) {
      T result = borrowFrom(session, conn, timeoutMs);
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

  private <T extends ShellSession> T createAndBorrow(Class<T> session, int timeoutMs) {

    ShellConnection conn = createConnection(timeoutMs);
    if (conn != null) {
      T result = borrowFrom(session, conn, timeoutMs);
      if (result != null) {
        connections.add(conn);
        return result;
      }
    }
    return null;
  }

  private <T extends ShellSession> T borrowFrom(Class<T> session, ShellConnection conn, int timeoutMs) {
    try {
      return conn.acquire(session, timeoutMs);
    }
    catch (RuntimeException ex) {
      connections.remove(conn);
      conn.close();
      throw ex;
    }
  }

  private ShellConnection createConnection(int timeoutMs) {
    
    if (isFull()) {
      return null;
    }
    
    ShellConnection connection = new ShellConnection(dataSource, connector, waiter.asReleaser(), context);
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
    connections.removeAll(copy);
  }
  
  private List<ShellConnection> copyConnections() {
    return new ArrayList<>(connections); 
  }
}
