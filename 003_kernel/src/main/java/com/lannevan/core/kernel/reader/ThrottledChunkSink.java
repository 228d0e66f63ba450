package com.lannevan.core.kernel.reader;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.parsing.chunk.ReadChunk;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** Sink applies limits to reading flow by permit number: when such number is
 * acquired, it gets blocked until permits released. You can configure such
 * blocking by using {@link #setSemaphore(Semaphore)}. */
public class ThrottledChunkSink implements ChunkSink {

  //---------------------------------------------------------------------------
  // Members.
  //---------------------------------------------------------------------------
  private final ChunkSink next;
  /** Permits limiting the chunks passed to the next sink. */
  private Semaphore semaphore;

  //---------------------------------------------------------------------------
  // Life cycle.
  //---------------------------------------------------------------------------
  public ThrottledChunkSink(ChunkSink next) {
    super();
    this.next = next;
  }

  //---------------------------------------------------------------------------
  // Implementation.
  //---------------------------------------------------------------------------

  @Override
  public void write(ReadChunk chunk) {
    final boolean test = ChunkReader.debugMode;
    Preconditions.checkNotNull(semaphore);
    boolean checkStatus = !test;
    for (;;) {
      // stop waiting as soon as reading is no longer running
      if (checkStatus && !status().isReadable()) {
        return;
      }
      checkStatus = true;
      try {
        if (semaphore.tryAcquire(chunk.getByteCount(), 10L, TimeUnit.MILLISECONDS)) {
          next.write(chunk);
          return;
        }
      } catch (InterruptedException e) {
        // retry on the next iteration
      }
    }
  }

  public void setSemaphore(Semaphore semaphore) {
    this.semaphore = semaphore;
  }

  @Override
  public FlaggedDescriptor status() {
    return next.status();
  }

}
