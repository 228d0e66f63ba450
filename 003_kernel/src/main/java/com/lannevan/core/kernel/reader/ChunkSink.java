package com.lannevan.core.kernel.reader;

import com.lannevan.core.api.config.Config;
import com.lannevan.core.api.stream.chunk.ReadChunk;

/** Function object designed to export data, read by {@link ChunkReader}. */
public interface ChunkSink {

  void write(ReadChunk chunk);

  /** Allows to get external limits or other input about reading. */
  Config status();

}
