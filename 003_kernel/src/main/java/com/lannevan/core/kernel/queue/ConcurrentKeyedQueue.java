package com.lannevan.core.kernel.queue;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Storage of queues that holds queues with keys and polls elements round-robin. */
public class ConcurrentKeyedQueue<T> extends KeyedQueueStore<T> {

  //---------------------------------------------------------------------------
  // Implementation.
  //---------------------------------------------------------------------------

  @Override
  protected Queue<T> createQueue() {
    return new ConcurrentLinkedQueue<T>();
  }

}
