/*
 * Holds the outcome of one remote command exactly as the builder's values give it, except that
 * null outputs are replaced by empty arrays. Text is decoded with the charset the caller names.
 * checkSucceeded turns an unsuccessful result into an ApiException whose message carries the
 * description, the exit code and the error output. Success comes from the builder's flag alone and
 * not from the exit code.
 */
package com.lannevan.core.shell.session;

import com.lannevan.core.api.ApiException;

import java.nio.charset.Charset;

/** Immutable {@link ShellProcessResult}, built by {@link #builder()}. */
public class ShellResultImpl implements ShellProcessResult {

  private final int exitCode;
  private final byte[] output;
  private final byte[] errorOutput;
  private final boolean finished;
  private final boolean succeeded;

  private ShellResultImpl(Builder builder) {
    this.exitCode = builder.exitCode;
    // A null output becomes an empty array, so decoding never meets null; getOutput returns the
    // stored array itself.
    this.output = builder.output == null ? new byte[0] : builder.output;
    this.errorOutput = builder.errorOutput == null ? new byte[0] : builder.errorOutput;
    this.finished = builder.finished;
    this.succeeded = builder.succeeded;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public byte[] getOutput() {
    return output;
  }

  @Override
  public boolean isTimedOut() {
    // The builder's finished flag defaults to false, so a result built without finished(true)
    // reports itself as timed out.
    return !finished;
  }

  @Override
  public String getOutputText(String encoding) {
    // Charset.forName throws for a null or unknown charset name.
    return new String(output, Charset.forName(encoding));
  }

  @Override
  public String getErrorText(String encoding) {
    return new String(errorOutput, Charset.forName(encoding));
  }

  @Override
  public void checkSucceeded(String what, String detail) {
    if (succeeded) {
      return;
    }
    // The description goes through String.valueOf, so a null description shows as "null".
    StringBuilder message = new StringBuilder(String.valueOf(what));
    if (detail != null && !detail.isEmpty()) {
      message.append(' ').append(detail);
    }
    // For example, what "echo", no detail, exit code 3 and empty error output give the message
    // "echo: exit code 3".
    message.append(": exit code ").append(exitCode);
    // The error output is decoded with the JVM default charset, not a caller's encoding, and is
    // appended only if it is non-empty after trimming.
    String error = new String(errorOutput, Charset.defaultCharset()).trim();
    if (!error.isEmpty()) {
      message.append(", ").append(error);
    }
    throw new ApiException(message.toString());
  }

  @Override
  public String toString() {
    return new StringBuilder("ShellResult[exitCode=").append(exitCode).append(", finished=").append(finished)
        .append(", succeeded=").append(succeeded).append(']').toString();
  }

  public static class Builder {
    /**
     * Unset fields keep Java defaults: exit code 0, null outputs, and finished and succeeded both
     * false.
     */
    private int exitCode;
    private byte[] output;
    private byte[] errorOutput;
    private boolean finished;
    private boolean succeeded;

    public Builder exitCode(int exitCode) {
      this.exitCode = exitCode;
      return this;
    }

    public Builder output(byte[] output) {
      this.output = output;
      return this;
    }

    public Builder errorOutput(byte[] errorOutput) {
      this.errorOutput = errorOutput;
      return this;
    }

    public Builder finished(boolean finished) {
      this.finished = finished;
      return this;
    }

    public Builder succeeded(boolean succeeded) {
      this.succeeded = succeeded;
      return this;
    }

    public ShellResultImpl build() {
      return new ShellResultImpl(this);
    }
  }
}
