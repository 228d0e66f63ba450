/*
 * Opens a session within a timeout in milliseconds; the name appears in ConnectionHolder's log and
 * error texts.
 */
package com.lannevan.core.shell.connection;

import com.jcraft.jsch.JSchException;
import com.lannevan.core.shell.session.ShellSession;

import java.io.IOException;

interface ShellConnectionFactory {
  ShellSession open(int timeoutMs) throws JSchException, IOException;
  String getName();
}
