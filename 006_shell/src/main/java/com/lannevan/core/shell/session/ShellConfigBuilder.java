package com.lannevan.core.shell.session;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Builds a {@link ShellConfig}. */
public class ShellConfigBuilder {

  private String command;
  private final List<String> arguments = new ArrayList<>();
  private String encoding;
  private boolean waitForExit = true;
  private boolean elevated;

  public ShellConfigBuilder command(String command) {
    this.command = command;
    return this;
  }

  public ShellConfigBuilder setCommandText(String command) {
    return command(command);
  }

  /** Adds text written to the command's standard input. */
  public ShellConfigBuilder input(String input) {
    arguments.add(input);
    return this;
  }

  /** Writes a setting to the command's standard input: a {@code name=value} line for each line of the value. */
  public ShellConfigBuilder setting(String name, Object value) {
    for (String line : String.valueOf(value).split("\n", -1)) {
      input(name + '=' + line + '\n');
    }
    return this;
  }

  public ShellConfigBuilder addArgumentText(String input) {
    return input(input);
  }

  public ShellConfigBuilder encoding(String encoding) {
    this.encoding = encoding;
    return this;
  }

  /** Whether the command must be ended on the host when its channel is closed before it finished. */
  public ShellConfigBuilder waitForExit(boolean waitForExit) {
    this.waitForExit = waitForExit;
    return this;
  }

  public ShellConfigBuilder withElevation() {
    this.elevated = true;
    return this;
  }

  public ShellConfig build() {
    return new ShellConfig(command, arguments, encoding, UUID.randomUUID().toString(), waitForExit, elevated);
  }
}
