package com.lannevan.core.kernel.reader;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.parsing.chunk.ReadChunk;

/** Function object designed to export data, read by {@link ChunkReader}. */
public interface ChunkSink {

  void write(ReadChunk chunk);

  /** Allows to get external limits or other input about reading. */
  FlaggedDescriptor status();

}
