package com.lannevan.core.shell.session;

/** The outcome of one remote command. */
public interface ShellProcessResult {

  /** @return standard output */
  byte[] getOutput();

  /** @return true if the command had not finished */
  boolean isTimedOut();

  /** @return standard output decoded with the given charset */
  String getOutputText(String encoding);

  /** @return standard error output decoded with the given charset */
  String getErrorText(String encoding);

  /**
   * Checks that the command succeeded.
   * @param what the command's description
   * @param detail detail added to the message
   * @throws com.lannevan.core.api.ApiException if the command failed
   */
  void checkSucceeded(String what, String detail);
}
