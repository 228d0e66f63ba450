/*
 * Retries a session request until it returns non-null or the time budget runs out, sleeping on a
 * private monitor between attempts; releasers made by asReleaser wake every sleeper so each
 * retries early.
 */
package com.lannevan.core.shell.connection;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.ContextExpiredException;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.session.ShellSession;

import java.util.function.Function;

import org.apache.commons.lang3.time.StopWatch;

class ConnectionWaiter {

  private final Object lock = new Object();
  private static final int MIN_WAIT_MS = 30;
  private static final String[] messages = new String[] {
    "",
    "",
  };
  private final ShellDataSource dataSource;

  ConnectionWaiter(ShellDataSource dataSource) {
    this.dataSource = dataSource;
  }
  
  <T extends ShellSession> T waitFor(int timeoutMs, 
      Function<Integer, T> accept) {

    Preconditions.checkArgument(timeoutMs > 0, messages[0]);

    StopWatch stopWatch = new StopWatch();
    int timeRemaining = timeoutMs;

    stopWatch.start();
    while (true) {
      
      T result = accept.apply(timeRemaining);
      if (result != null) {
        return result;
      }
      
      // Time is measured from the first attempt: with timeoutMs 1000 and 975 ms elapsed, 25 is
      // below MIN_WAIT_MS and the call ends with ContextExpiredException.
      timeRemaining = (int)(timeoutMs - stopWatch.getTime());
      // This floor also keeps wait from ever getting 0, which would wait with no time limit.
      if (timeRemaining < MIN_WAIT_MS) {
        throw new ContextExpiredException(messages[1], dataSource);
      }
      
      waitUntilNotified(timeRemaining);
    }
  }

  private void waitUntilNotified(int timeRemaining) {
    synchronized (lock) {
      try {
        // An interrupt just ends this wait; the loop then recomputes the remaining time.
        lock.wait(timeRemaining);
      } catch (InterruptedException ex) { }
    }
  }
  
  ConnectionReleaser asReleaser() {
    return this::notifyWaiters;
  }
  
  private void notifyWaiters() {
    synchronized (lock) {
      lock.notifyAll();
    }
  }
}
