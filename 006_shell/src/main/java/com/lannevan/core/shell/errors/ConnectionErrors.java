/*
 * Turns a JSchException from opening or using an SSH session into an API exception. That exception
 * names the host and port and carries both the data source and the original exception. The kind is
 * chosen from the message text and the cause.
 */
package com.lannevan.core.shell.errors;

import com.jcraft.jsch.JSchException;
import com.lannevan.core.api.CodedException;
import com.lannevan.core.api.ContextDeniedException;
import com.lannevan.core.api.ContextExpiredException;
import com.lannevan.core.shell.datasource.ShellDataSource;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/** Maps JSch failures to the API's exceptions carrying the data source. */
public final class ConnectionErrors {

  private ConnectionErrors() {
  }

  /** Translates a failure to open a session or a channel. */
  public static RuntimeException translate(JSchException e, ShellDataSource dataSource) {
    // String.valueOf turns a null message into the text "null", so the contains checks below never
    // fail on it.
    String message = String.valueOf(e.getMessage());
    Throwable cause = e.getCause();
    // Checks run in order and the first match wins. A message holding both "Auth fail" and
    // "timeout" becomes a ContextDeniedException.
    if (message.contains("Auth fail") || message.contains("Auth cancel")) {
      return new ContextDeniedException("Login failed for " + describe(dataSource) + ": " + message, dataSource, e);
    }
    if (cause instanceof SocketTimeoutException || message.contains("timeout")) {
      return new ContextExpiredException("Connection to " + describe(dataSource) + " timed out: " + message,
          dataSource, e);
    }
    if (cause instanceof UnknownHostException) {
      return new CodedException("Unknown host " + describe(dataSource) + ": " + message, dataSource, e);
    }
    if (cause instanceof ConnectException) {
      return new CodedException("Connection to " + describe(dataSource) + " refused: " + message, dataSource, e);
    }
    // Anything not matched above, such as a cause of another type with no known marker, becomes a
    // generic CodedException.
    return new CodedException("Connection to " + describe(dataSource) + " failed: " + message, dataSource, e);
  }

  /** Wraps a failure on an open session (running a command). */
  public static RuntimeException wrap(JSchException e, ShellDataSource dataSource) {
    return translate(e, dataSource);
  }

  private static String describe(ShellDataSource dataSource) {
    return dataSource.getHost() + ":" + dataSource.getPort();
  }
}
