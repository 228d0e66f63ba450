package com.lannevan.core.shell.session;

import java.io.Reader;
import java.util.concurrent.TimeUnit;

/** Runs commands on exec channels of a pooled SSH connection. */
public interface ShellExecSession extends ShellSession {

  /** Runs the command and waits for its end. */
  ShellProcessResult run(ShellConfig config);

  /** Runs the command and waits for its end at most the given time. */
  ShellProcessResult executeConfigWithTimeout(ShellConfig config, int timeout, TimeUnit unit);

  /** Starts the command and streams its output in the config's encoding. */
  Reader openReader(ShellConfig config);
}
