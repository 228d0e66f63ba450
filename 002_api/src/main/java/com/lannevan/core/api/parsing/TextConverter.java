/*
 * Declares conversion of a message string to another string, or its parsing into a ChunkResult.
 */
package com.lannevan.core.api.parsing;

import com.lannevan.core.api.util.ChunkResult;

public interface TextConverter {

    String convert(String message);

    ChunkResult parse(String message);

}
