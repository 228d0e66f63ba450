/*
 * Declares splitting of a ReadChunk into SplitEntry values under a FlaggedDescriptor, plus
 * splitting a string into lines.
 */
package com.lannevan.core.api.parsing;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.parsing.chunk.ReadChunk;
import com.lannevan.core.api.util.SplitEntry;

import java.util.List;

public interface Splitter {

    List<SplitEntry> split(ReadChunk chunk, FlaggedDescriptor descriptor);

    String[] splitLines(String input);

}
