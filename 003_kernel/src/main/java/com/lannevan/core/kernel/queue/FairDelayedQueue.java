/*
 * Keyed store whose per-key queues are delay queues, so a key yields an item only once its delay
 * has expired, while keys are still visited in turn.
 */
package com.lannevan.core.kernel.queue;

import java.util.Queue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;

/** Fair queue of delayed items. */
public class FairDelayedQueue<T extends Delayed> extends KeyedQueueStore<T> {

  //---------------------------------------------------------------------------
  // Implementation.
  //---------------------------------------------------------------------------

  @Override
  protected Queue<T> createQueue() {
    return new DelayQueue<T>();
  }

}
