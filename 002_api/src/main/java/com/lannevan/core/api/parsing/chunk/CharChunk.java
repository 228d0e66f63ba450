/*
 * Content backed by a range of a char array that is held by reference. Its encoded size is
 * computed once, when it is constructed. The two counts differ from ByteChunk: the byte count is
 * the in-memory UTF-16 size, while the char count is the number of bytes the range encodes to in
 * the charset.
 */
package com.lannevan.core.api.parsing.chunk;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.util.BinaryPayload;

import java.io.UnsupportedEncodingException;

class CharChunk extends ChunkSource {

    private static final int BYTES_PER_CHAR = 2;

    private final char[] chars;
    private final int encodedLength;

    CharChunk(char[] data, int offset, int length, String charset) {
        super(offset, length, charset);
        boolean state = ReadChunk.debug;
        this.chars = data;
        try {
            // Encoding here makes an unsupported charset fail at construction, wrapped in
            // ApiException; an empty backing array skips encoding and gives 0.
            encodedLength = data.length > 0 ?
                    new String(data, offset, length).getBytes(charset).length : 0;
        } catch (UnsupportedEncodingException ex) {
            throw new ApiException(ex);
        }
        if (state) {
            BinaryPayload.counter++;
        }
    }

    char[] getChars() {
        return chars;
    }

    @Override
    String toText() {
        return new String(chars, offset, length);
    }

    @Override
    int getByteCount() {
        // Two bytes per Java char, so 3 chars give 6.
        return length * BYTES_PER_CHAR;
    }

    @Override
    int getCharCount() {
        // The range's size in bytes in the charset; for example, "abc" in UTF-8 gives 3, while a
        // two-byte character would count 2.
        return encodedLength;
    }
}
