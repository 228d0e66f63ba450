/*
 * Base for consumers that accept exactly one ResultEntry and hand it to handle; the descriptor
 * passed in is reported as the consumer's context.
 */
package com.lannevan.core.kernel.autofind;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.pipeline.ResultConsumer;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OnceResultHandler implements ResultConsumer<ResultEntry> {

  private final AtomicBoolean invoked = new AtomicBoolean(false);

  private final FlaggedDescriptor listener;

  protected OnceResultHandler(FlaggedDescriptor listener) {
    this.listener = listener;
  }

  @Override
  public FlaggedDescriptor getContext() {
    return this.listener;
  }

  @Override
  public void accept(ResultEntry t) {
    // getAndSet flips the flag atomically, so a second call, even from another thread, fails with
    // IllegalStateException before handle runs.
    Preconditions.checkState(!this.invoked.getAndSet(true));
    handle(t);
  }

  protected abstract void handle(ResultEntry t);

}
