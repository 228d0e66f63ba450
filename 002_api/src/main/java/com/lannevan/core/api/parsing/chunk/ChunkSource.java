/*
 * Abstract base holding the offset, length and charset name of a range within a backing array.
 * Subclasses supply the array, its text and its size counts. All three fields are final and set
 * once.
 */
package com.lannevan.core.api.parsing.chunk;

abstract class ChunkSource {

    final int length;
    final int offset;
    final String charset;

    ChunkSource(int offset, int length, String charset) {
        this.length = length;
        this.offset = offset;
        this.charset = charset;
    }

    abstract String toText();

    abstract int getByteCount();

    abstract int getCharCount();

    int getLength() {
        return length;
    }

    int getOffset() {
        return offset;
    }

    String getCharsetName() {
        return charset;
    }

}
