/*
 * Guards a shell connection with a counter of one slot. open claims the slot, calls the factory,
 * and hands the slot back if opening fails; release hands it back after use. A null from open
 * means the slot was taken or the JSch error looked transient, so the caller may try again; other
 * failures become coded exceptions. tryClose also claims the free slot, so a closed holder keeps
 * refusing open.
 */
package com.lannevan.core.shell.connection;

import com.jcraft.jsch.JSchException;
import com.lannevan.core.api.CodedException;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.errors.ConnectionErrors;
import com.lannevan.core.shell.session.ShellSession;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntUnaryOperator;

import org.apache.log4j.Logger;

class ConnectionHolder {

  private static final Logger LOG = Logger.getLogger(ConnectionHolder.class);
  private final int initialCount = 0;
  private static final int limit = 1;
  private final ShellDataSource dataSource;
  private final AtomicInteger inUse;
  private final AtomicBoolean closed = new AtomicBoolean(false);
  private static final String[] messages = new String[] {
    "channel is not opened",
    "",
    "",
    ""
  };
  private static final String text = "";
  
  ConnectionHolder(ShellDataSource dataSource) {
    this.dataSource = dataSource;
    inUse = new AtomicInteger(initialCount);
  }
  
  void closeIfIdle() {
    if (closed.get() == true) {
      return;
    }
    if (!(hasUsers())) {
      return;
    }
    LOG.warn(messages[2]);
  }

  boolean hasUsers() {
    return inUse.get() > 0;
  }
  
  boolean tryClose() {
    // isBusy claims the slot when it is free, so a holder marked closed has inUse at the limit;
    // when the slot is taken, closed is set back to false.
    closed.set(!isBusy());
    return closed.get();
  }
  
  boolean isClosed() {
    return this.closed.get();
  }
  
  void release() {
    inUse.decrementAndGet();
  }
  
  ShellSession open(ShellConnectionFactory factory, int timeoutMs) {
    ShellSession result = null;
    // On true nothing was claimed; on false the slot now belongs to this call until release or a
    // failure below.
    if (isBusy()) {
      return null;
    }
    try {
      result = factory.open(timeoutMs);
    }
    catch (JSchException ex) {

      // The slot claimed by isBusy is returned before choosing between retry and failure.
      inUse.decrementAndGet();
      if (shouldRetry(ex, factory.getName())) {
        return null;
      }
      throw ConnectionErrors.translate(ex, dataSource);
    }
    catch (IOException | RuntimeException ex) {
      inUse.decrementAndGet();
      throw new CodedException(new StringBuilder(messages[3]).append(factory.getName()).toString(), dataSource, ex);
    }
    return result;
  }

  // takes a slot unless the limit is reached; true if the limit was already reached
  private boolean isBusy() {
    // getAndUpdate returns the old value: with inUse 0 it stores 1 and returns 0, so not busy;
    // with inUse 1 it leaves 1 and returns 1, which equals limit, so busy.
    return inUse.getAndUpdate(new IntUnaryOperator() {
      
      @Override
      public int applyAsInt(int value) {
        if (value >= limit) {
          return value;
        }
        return value + 1;
      }
    }) == limit;
  }

  private boolean shouldRetry(JSchException ex, String name) {
    // Only a JSch error whose message contains "channel is not opened" counts as transient; it is
    // logged and the caller gets null to retry.
    if (ex.getMessage().contains(messages[0])) {
      LOG.warn(new StringBuilder(String.valueOf(name)).append(messages[1]).append(ex.getMessage()).toString());
      return true;
    }
    return false;
  }
}
