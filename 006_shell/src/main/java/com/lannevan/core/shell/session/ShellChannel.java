package com.lannevan.core.shell.session;

/** An interactive shell channel of a pooled SSH connection. */
public interface ShellChannel extends ShellSession {
}
