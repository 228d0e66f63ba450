/*
 * Describes one remote command: its text, the lines written to its standard input, the encoding
 * that turns those lines into bytes, a session id and the wait and elevation flags. The builder
 * supplies every value, and the constructor normalises them so that readers never see a null
 * command. getStdin joins the input lines with no separator, so each line has to carry its own
 * newline, as the builder's setting method adds.
 */
package com.lannevan.core.shell.session;

import com.google.common.base.Optional;
import com.lannevan.core.api.model.EntryHeader;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Immutable description of one remote command. Built with {@link ShellConfigBuilder}. */
public class ShellConfig {

  private final String command;
  private final List<String> arguments;
  private final String encoding;
  private final String sessionId;
  private final boolean waitForExit;
  private final boolean elevated;

  ShellConfig(String command, List<String> arguments, String encoding, String sessionId, boolean waitForExit,
      boolean elevated) {
    // A null command becomes empty text, so isEmpty and toString can call methods on it.
    this.command = command == null ? "" : command;
    // An empty input list is stored as null, so getArguments gives null rather than an empty list.
    // A non-empty list is copied and wrapped read-only, so later additions to the builder's list
    // do not reach this config. The list passed in must not be null.
    this.arguments = arguments.isEmpty() ? null : Collections.unmodifiableList(new ArrayList<>(arguments));
    this.encoding = encoding;
    this.sessionId = sessionId;
    this.waitForExit = waitForExit;
    this.elevated = elevated;
  }

  public static ShellConfigBuilder builder() {
    return new ShellConfigBuilder();
  }

  public String getCommand() {
    return command;
  }

  /** @return the lines written to the command's standard input, null if there are none */
  public List<String> getArguments() {
    return arguments;
  }

  /** @return the command's standard input in the config's encoding */
  public byte[] getStdin() {
    // Lines are joined exactly as stored; for example setting("path", "/var/log") yields
    // "path=/var/log\n". With no input lines the result is an empty byte array.
    StringBuilder input = new StringBuilder();
    if (arguments != null) {
      for (String argument : arguments) {
        input.append(argument);
      }
    }
    return input.toString().getBytes(getCharset());
  }

  public String getEncoding() {
    return encoding;
  }

  private Charset getCharset() {
    // Without an encoding the JVM's default charset is used. An unknown name makes Charset.forName
    // throw when getStdin is called.
    return encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
  }

  public String getSessionId() {
    return sessionId;
  }

  public boolean isWaitForExit() {
    return waitForExit;
  }

  public boolean isElevated() {
    return elevated;
  }

  public boolean isEmpty() {
    // A command made only of white space counts as empty.
    return command.trim().isEmpty();
  }

  public Optional<EntryHeader> getOptionalListener() {
    // Always absent.
    return Optional.absent();
  }

  @Override
  public String toString() {
    // Only the number of input lines is printed, not their text, while the command text is printed
    // in full.
    return new StringBuilder("ShellConfig[sessionId=").append(sessionId).append(", elevated=").append(elevated)
        .append(", waitForExit=").append(waitForExit).append(", encoding=").append(encoding)
        .append(", input=").append(arguments == null ? 0 : arguments.size()).append(", command=").append(command)
        .append(']').toString();
  }
}
