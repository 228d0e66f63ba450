/*
 * Content backed by a range of a byte array that is decoded with a named charset whenever text is
 * requested. It keeps a reference to the caller's array, so later writes to that array show
 * through.
 */
package com.lannevan.core.api.parsing.chunk;

import com.lannevan.core.api.WrapperException;

import java.io.UnsupportedEncodingException;

class ByteChunk extends ChunkSource {

    private final byte[] bytes;

    ByteChunk(byte[] data, int offset, int length, String charset) {
        super(offset, length, charset);
        this.bytes = data;
    }

    byte[] getData() {
        return bytes;
    }

    /**
     * Copies only the chunk's range; for example, offset 2 and length 3 on a 10-byte array give a
     * new 3-byte array.
     */
    byte[] copyBytes() {
        byte[] result = new byte[length];
        System.arraycopy(bytes, offset, result, 0, length);
        return result;
    }

    @Override
    String toText() {
        try {
            // Decodes on every call; an unknown charset name surfaces here as a WrapperException
            // wrapping the checked exception.
            return new String(bytes, offset, length, charset);
        } catch (UnsupportedEncodingException ex) {
            throw new WrapperException(ex);
        }
    }

    @Override
    int getByteCount() {
        return length;
    }

    /**
     * For byte content both counts equal the range length in bytes.
     */
    @Override
    int getCharCount() {
        return length;
    }
}
